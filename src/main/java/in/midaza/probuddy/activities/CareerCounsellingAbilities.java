/*
 * Shows a list of seven ability tests and, when a row is tapped, opens the instructions screen for
 * that test, passing the test's AptitudeType name as the "testType" extra. onCreate inflates the
 * layout and calls initViews, which sets up the toolbar and binds three parallel arrays to the
 * list through AbilityOptionsAdapter. onItemClick maps the tapped row position to one AptitudeType
 * constant. A boolean in the "userDetails" preferences, keyed by that constant's string, decides
 * whether the screen opens at once or only after a retake confirmation dialog. The back key and
 * the toolbar up arrow both return to CareerCounsellingActivity and finish this screen.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.AbilityOptionsAdapter;
import in.midaza.probuddy.model.AptitudeType;

/**
 * The activity registers itself as the list's click listener, so each row position is handled by
 * the if/else chain in onItemClick rather than by the adapter.
 */
public class CareerCounsellingAbilities extends AppCompatActivity implements AdapterView.OnItemClickListener {
   Toolbar toolbar;
    ListView listView;

    /**
     * Row order is a contract: onItemClick hard-codes position 0 as Numerical through position 6
     * as Reasoning, so reordering or inserting names here without changing that chain would launch
     * the wrong test.
     */
    String[] abilityNames={"Numerical Ability","Verbal Ability","Spatial Ability","Mechanical Ability","Clerical Ability","Closure Ability","Reasoning Ability"};
   /**
    * Parallel to abilityNames by index, with seven entries, so index n describes the ability named
    * at index n.
    */
   String abilityDescriptions[] = {"This is sample description about Numerical ability","This is sample description about Verbal Ability","This is sample description about spatial Ability",
           "This is sample description about Mechanical Ability","This is sample description about Clerical Ability","This is sample description about Closure Ability","This is sample description about Reasoning Ability"};
   /**
    * Also parallel by index to abilityNames; all three arrays must keep the same length and order,
    * since the adapter receives them together.
    */
   int[] abilityIcons = {R.drawable.m_numerical_ability_icon,R.drawable.m_verbal_ability_icon,R.drawable.m_spatial_icon,
           R.drawable.m_mechanical_ability_icon,R.drawable.clerical_icon, R.drawable.closure_icon, R.drawable.m_resoning_ability_icon};


    AbilityOptionsAdapter adapter;
    /**
     * Assigned in initViews and read only in onItemClick to check whether a test was already
     * submitted; this class never writes to it.
     */
    SharedPreferences preferences;

    /**
     * Must run after setContentView, because every findViewById lookup here depends on the
     * inflated abilities_screens layout.
     */
    private void initViews(){
        // Opens the private "userDetails" preferences file; the per-test completion flags that
        // onItemClick reads are expected in it.
        preferences=getSharedPreferences("userDetails",MODE_PRIVATE);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Abilities");
        toolbar.setTitleTextColor(Color.WHITE);
        // setSupportActionBar has to come before getSupportActionBar, otherwise the returned
        // ActionBar would not be this toolbar.
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        // Shows the up arrow; tapping it arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        listView=(ListView)findViewById(R.id.ablilitesTest);
        adapter=new AbilityOptionsAdapter(abilityNames,abilityDescriptions,abilityIcons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(CareerCounsellingAbilities.this);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(CareerCounsellingAbilities.this,CareerCounsellingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout before initViews is required; reversing the two calls would make
        // the view lookups return null.
        setContentView(R.layout.abilities_screens);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position==0){
            // The default false means a test with no stored flag counts as not yet taken, so the
            // first attempt skips the dialog.
            if(preferences.getBoolean(AptitudeType.Numerical_Ability.toString(),false)){
                // Wrapping the context with DialogStyleBlue applies that style to the dialog
                // without changing the activity's own theme.
                AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                builder.setTitle("Retake Test");
                builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?, We suggest you take the test again only if there was a technical issue earlier.");
                builder.setPositiveButton("Re-take",new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the same intent as the direct path below, so confirming a retake
                        // and taking the test for the first time reach an identical instructions
                        // screen.
                        Intent intent=new Intent(CareerCounsellingAbilities.this,AbilitiesTextInstructions.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("testType", AptitudeType.Numerical_Ability.toString());
                        startActivity(intent);
                        // finish after startActivity removes this list from the back stack, so
                        // going back from the instructions does not land here.
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the list stays open and no flag is
                        // changed.
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
                // Nothing follows the if/else chain, so this return has the same effect as the
                // implicit return in the other branches.
                return;
            }
            else{
                // First-attempt path: the "testType" extra carries the enum's string form, the
                // same string used as the preferences key.
                Intent i = new Intent(this, AbilitiesTextInstructions.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("testType", AptitudeType.Numerical_Ability.toString());
                startActivity(i);
                finish();
            }
        }
        else if(position==1){
            // Row 1, Verbal. The flag key and the extra both use AptitudeType.Verbal_Ability, and
            // the target is the text instructions screen.
            if (preferences.getBoolean(AptitudeType.Verbal_Ability.toString(), false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                builder.setTitle("Retake Test");
                builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?, We suggest you take the test again only if there was a technical issue earlier.");
                builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Retaking Verbal opens AbilitiesTextInstructions with the same extra
                            // as the first-attempt branch.
                            Intent intent = new Intent(CareerCounsellingAbilities.this, AbilitiesTextInstructions.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("testType", AptitudeType.Verbal_Ability.toString());
                            startActivity(intent);
                            finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Intent i = new Intent(this, AbilitiesTextInstructions.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("testType", AptitudeType.Verbal_Ability.toString());
                startActivity(i);
                finish();
            }
        }

        else if(position==2){
            // Row 2, Spatial, is one of the three tests routed to AbilitiesImageInstructions
            // rather than the text version.
            if (preferences.getBoolean(AptitudeType.Spatial_Ability.toString(), false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                builder.setTitle("Retake Test");
                builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?, We suggest you take the test again only if there was a technical issue earlier.");
                builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retake path for Spatial; it keeps the image instructions target so both
                        // paths stay consistent.
                        Intent intent = new Intent(CareerCounsellingAbilities.this, AbilitiesImageInstructions.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("testType", AptitudeType.Spatial_Ability.toString());
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Intent intent = new Intent(CareerCounsellingAbilities.this, AbilitiesImageInstructions.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("testType", AptitudeType.Spatial_Ability.toString());
                startActivity(intent);
                finish();
            }
        }

        else if (position==3){
            // Row 3, Mechanical, also goes to AbilitiesImageInstructions, keyed by
            // AptitudeType.Mechanical_Ability.
            if (preferences.getBoolean(AptitudeType.Mechanical_Ability.toString(), false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                builder.setTitle("Retake Test");
                builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?, We suggest you take the test again only if there was a technical issue earlier.");
                builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirmed retake of Mechanical starts the same image instructions screen
                        // and finishes this list.
                        Intent intent = new Intent(CareerCounsellingAbilities.this,AbilitiesImageInstructions.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("testType", AptitudeType.Mechanical_Ability.toString());
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Intent i = new Intent(this, AbilitiesImageInstructions.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("testType", AptitudeType.Mechanical_Ability.toString());
                startActivity(i);
                finish();
            }

        }

        else if(position==4){
           // Row 4, Clerical, goes to the text instructions screen, keyed by
           // AptitudeType.Clerical_Ability.
           if(preferences.getBoolean(AptitudeType.Clerical_Ability.toString(),false)){
               AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
               builder.setTitle("Retake Test");
               builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?, We suggest you take the test again only if there was a technical issue earlier.");
               builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // Retake path for Clerical mirrors the direct launch in the else branch
                       // below.
                       Intent intent = new Intent(CareerCounsellingAbilities.this,AbilitiesTextInstructions.class);
                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       intent.putExtra("testType", AptitudeType.Clerical_Ability.toString());
                       startActivity(intent);
                       finish();
                   }
               });
               builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
               });
               AlertDialog dialog = builder.create();
               dialog.show();
           }
            else{
               Intent i = new Intent(this, AbilitiesTextInstructions.class);
               i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               i.putExtra("testType", AptitudeType.Clerical_Ability.toString());
               startActivity(i);
               finish();
           }
        }

        else if(position==5){
            // Row 5, Closure, is the last image-based test; its flag and extra both come from
            // AptitudeType.Closure_Ability.
            if (preferences.getBoolean(AptitudeType.Closure_Ability.toString(), false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                builder.setTitle("Retake Test");
                builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?, We suggest you take the test again only if there was a technical issue earlier.");
                builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirmed retake of Closure opens AbilitiesImageInstructions and closes
                        // the list.
                        Intent intent = new Intent(CareerCounsellingAbilities.this,AbilitiesImageInstructions.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("testType", AptitudeType.Closure_Ability.toString());
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Intent i = new Intent(this, AbilitiesImageInstructions.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("testType", AptitudeType.Closure_Ability.toString());
                startActivity(i);
                finish();
            }
        }

        else if (position==6){
           // Row 6, Reasoning, is the final row and uses the text instructions screen with
           // AptitudeType.Reasoning_Ability.
           if(preferences.getBoolean(AptitudeType.Reasoning_Ability.toString(),false)){
               AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
               builder.setTitle("Retake Test");
               builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?, We suggest you take the test again only if there was a technical issue earlier.");
               builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // Retake path for Reasoning, with the same target and extra as the
                       // first-attempt branch.
                       Intent intent = new Intent(CareerCounsellingAbilities.this,AbilitiesTextInstructions.class);
                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       intent.putExtra("testType", AptitudeType.Reasoning_Ability.toString());
                       startActivity(intent);
                       finish();
                   }
               });
               builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
               });
               AlertDialog dialog = builder.create();
               dialog.show();
           }
            else{
               Intent i = new Intent(this, AbilitiesTextInstructions.class);
               i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               i.putExtra("testType", AptitudeType.Reasoning_Ability.toString());
               startActivity(i);
               finish();
           }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initViews reports android.R.id.home and reuses onBackPressed, so
        // both ways back behave the same.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        // Returns true for every item, not only home, so any menu selection counts as handled and
        // stops further dispatch.
        return true;

    }
}

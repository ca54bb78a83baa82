/*
 * Drives a side menu list and turns each tapped item into an action. The adapter's item id chooses
 * the action: profile, restart at the looking-for screen, store page, share, email, privacy
 * policy, settings or logout. onCreateView finds the list and loads three preferences files.
 * onActivityCreated then attaches the adapter and click listener to that list. Logout asks for
 * confirmation, clears all three preferences files and restarts from the splash screen.
 */
package in.midaza.probuddy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.activities.LookingForActivity;
import in.midaza.probuddy.activities.PrivacyPolicy;
import in.midaza.probuddy.activities.ProfileScreen;
import in.midaza.probuddy.activities.SettingActivity;
import in.midaza.probuddy.adapters.MenuAdapter;

public class FragmentNavigation extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private ListView menuList;

    private MenuAdapter adapter;

    /**
     * Loaded in onCreateView and used only by the logout handler, which clears all three.
     */
    SharedPreferences userPrefs;
    SharedPreferences psychologistPrefs;
    SharedPreferences nutritionPrefs;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // menuList is found in onCreateView, which runs before this, so the adapter and listener
        // can be attached here.
        adapter = new MenuAdapter(getActivity());
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navigation_fragment, null);
        menuList = (ListView)rootView.findViewById(R.id.menu_list);
        userPrefs = getActivity().getSharedPreferences("userDetails", 0);
        psychologistPrefs = getActivity().getSharedPreferences("psychologistQuestionDetails", 0);
        nutritionPrefs = getActivity().getSharedPreferences("nutritionQuestionDetails", 0);
        return rootView;
    }

    /**
     * The item id, not the list position, selects the action, so the menu adapter's ids must stay
     * 0 to 7 for these branches to match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent =null;
        // Branches that leave intent set fall through to the single startActivity at the end; the
        // rest start their own screens or a dialog and return early.
        if(id == 0L) {
            intent = new Intent(getActivity(), ProfileScreen.class);
        }
        else if(id == 1L) {
            intent = new Intent(getActivity(), LookingForActivity.class);
            // CLEAR_TOP removes activities above an existing instance of the target, and the
            // current activity is finished so back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        else if(id == 2L) {
            intent = new Intent(Intent.ACTION_VIEW);
            // Uses the market scheme with this app's own package name, so the store opens on this
            // app's page.
            intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        }
        else if(id == 3L) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // A plain-text share carrying a store link built from the package name; the system
            // offers every app that accepts text.
            intent.putExtra(Intent.EXTRA_TEXT, "Hey, I came across this awesome app Care Companion. You should give it a try https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            intent.setType("text/plain");
        }
        else if(id == 4L) {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"care@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT,"");
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, with one
            // fixed recipient and blank subject and body.
            intent.setData(Uri.parse("mailto:"));
            // Wrapped in a chooser so the user picks the mail app each time.
            intent = Intent.createChooser(intent, "Send mail");
        }
        else if(id == 5L) {
            intent = new Intent(getActivity(), PrivacyPolicy.class);
        }
        else if(id == 6L) {
            intent = new Intent(getActivity(), SettingActivity.class);
        }
        else if(id == 7L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DialogStyleBlue)).setMessage("Are you sure you want to logout ?");
            // Not cancelable, so the dialog closes only through Yes or No.
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes each clear synchronously, so all three files are empty before
                    // the splash screen starts.
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.clear();
                    editor.commit();

                    SharedPreferences.Editor psychologistEditor = psychologistPrefs.edit();
                    psychologistEditor.clear();
                    psychologistEditor.commit();

                    SharedPreferences.Editor nutritionEditor = nutritionPrefs.edit();
                    nutritionEditor.clear();
                    nutritionEditor.commit();

                    Intent intent = new Intent(getActivity(), SplashScreen.class);
                    // NEW_TASK with CLEAR_TOP restarts navigation from the splash screen, and
                    // finish drops the current activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Returns so nothing starts until the user answers the dialog.
            return;
        }
        else {
            // Any id outside 0 to 7 does nothing.
            return;
        }
        startActivity(intent);
    }
}

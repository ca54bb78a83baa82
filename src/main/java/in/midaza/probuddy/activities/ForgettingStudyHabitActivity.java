/*
 * Shows four tabbed pages about forgetting, plus a bar that lets the user mark the visible page as
 * a favourite. Each page's fragment class keeps a static favourite flag and count. onPageSelected
 * reads them to draw the heart icon and the count text. addToFavourites sends a PUT to the backend
 * and, on success, updates those statics and redraws the bar. onCreate must find the views and
 * load prefs before any click or page change reaches these methods, since both read addToFavText
 * and prefs.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.FailureOfRetrievalFragment;
import in.midaza.probuddy.fragment.FaultyMemoryFragment;
import in.midaza.probuddy.fragment.InterferenceTipsFragment;
import in.midaza.probuddy.fragment.ParentalForgettingFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ForgettingStudyHabitActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    private TabPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView addToFavText,countText;
    /**
     * Backend title id of the page being favourited, set by addToFavourites from the current page
     * index.
     */
    int titleId;
    private LinearLayout addFavoritesLayout;
    private ArrayList<Integer> titleIds=new ArrayList<>();
    /**
     * Holds the logged-in user's id under userId, which is read for each favourite request.
     */
    SharedPreferences prefs;

    /**
     * Shows a modal progress dialog, builds the favourite URL for the current page and queues a
     * PUT on the shared Volley queue. The reply decides whether the bar switches to the added
     * state.
     */
    private void addToFavourites() {
        final ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Captured once so the success callback updates the fragment of the page that was showing
        // when the user tapped, even if they swipe before the reply arrives.
        final int page=viewPager.getCurrentItem();
        String url="";
        try {
            // Maps page index to backend title id: 0 to 38, 1 to 39, 2 to 40 and 3 to 41. For
            // example, on the Interference tab (index 1) the request carries title_id=39.
            if (viewPager.getCurrentItem()==0){
                titleId=38;
            }else if(viewPager.getCurrentItem()==1){
                titleId=39;
            }else if(viewPager.getCurrentItem()==2){
                titleId=40;
            }else if(viewPager.getCurrentItem()==3) {
                titleId=41;
            }
             // If no userId preference is stored, the query carries user_id=-1.
             url= "http://api.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id="+prefs.getLong("userId",-1L)+"&title_id="+titleId;

        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Volley delivers these callbacks on the main thread, so they can touch views and the
        // fragments' statics directly.
        final StringRequest request=new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               try{
                   JSONObject jsonObject=new JSONObject(response);
                   String msg="";
                   // Only a status of fail, in any case, counts as failure and shows the server's
                   // reason. Any other status is treated as success.
                   if(jsonObject.getString("status").equalsIgnoreCase("fail")){
                        msg=jsonObject.getString("reason");

                   }else{
                       addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                       // The tab's count is raised locally rather than fetched again, so a tab
                       // showing 5 people shows 6 after a successful add.
                       if(page==0) {
                           FaultyMemoryFragment.favourite=true;
                           FaultyMemoryFragment.favouriteCount=FaultyMemoryFragment.favouriteCount+1;
                           addToFavText.setText("Add to Favourites (Added by " + FaultyMemoryFragment.favouriteCount + " people)");
                       }else if(page==1){
                           InterferenceTipsFragment.isFavourite=true;
                           InterferenceTipsFragment.favouriteCount=InterferenceTipsFragment.favouriteCount+1;
                           addToFavText.setText("Add to Favourites (Added by " + InterferenceTipsFragment.favouriteCount + " people)");
                       }else if(page==2){
                           FailureOfRetrievalFragment.isFavourite=true;
                           FailureOfRetrievalFragment.favouriteCount=FailureOfRetrievalFragment.favouriteCount+1;
                           addToFavText.setText("Add to Favourites (Added by " + FailureOfRetrievalFragment.favouriteCount + " people)");
                       }else if(page==3){
                           ParentalForgettingFragment.isFavourite=true;
                           ParentalForgettingFragment.favouriteCount=ParentalForgettingFragment.favouriteCount+1;
                           addToFavText.setText("Add to Favourites (Added by " + ParentalForgettingFragment.favouriteCount + " people)");
                       }
                       // Redraws the bar from the statics of whichever page is current now, which
                       // replaces the text set just above.
                       onPageSelected(viewPager.getCurrentItem());

                       msg="Added to favorites Succcessfully";
                   }
                  MessageUtil.showToast(ForgettingStudyHabitActivity.this,msg);
                   progressDialog.dismiss();

               }catch (Exception ex){
                   // Covers a body that is not JSON or lacks status or reason. The dialog is
                   // dismissed on this path as on the others, so it does not stay on screen.
                   Toast.makeText(ForgettingStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                   progressDialog.dismiss();
               }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ForgettingStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }



    /**
     * Adds the four fragments in the order that matches the 0–3 indices used by addToFavourites
     * and onPageSelected, then binds the adapter and the tab titles.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new FaultyMemoryFragment(), "Faulty Memory Process");
        pagerAdapter.addFragment(new InterferenceTipsFragment(), "Interference");
        pagerAdapter.addFragment(new FailureOfRetrievalFragment(), "Failure of Retrieval");
        pagerAdapter.addFragment(new ParentalForgettingFragment(), "Context Dependent Forgetting");
        // This activity is the page listener, so onPageSelected can redraw the favourites bar on
        // each swipe.
        viewPager.addOnPageChangeListener(this);
        // A limit of 4 covers all four pages, so every fragment stays alive while the user swipes
        // between tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Draws the filled or empty heart and the "Added by N people" text from the static flag and
     * count of the fragment at position. The first fragment's flag is named favourite, while the
     * other three use isFavourite. Positions outside 0–3 leave the bar unchanged.
     */
    @Override
    public void onPageSelected(int position) {

        if(position==0){
            if (FaultyMemoryFragment.favourite) {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }
            addToFavText.setText("Add to Favourites (Added by "+FaultyMemoryFragment.favouriteCount+" people)");

        }else if(position==1){
            if (InterferenceTipsFragment.isFavourite) {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by "+InterferenceTipsFragment.favouriteCount+" people)");

        }else if(position==2){
            if (FailureOfRetrievalFragment.isFavourite) {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by "+FailureOfRetrievalFragment.favouriteCount+" people)");

        }else if(position==3){
            if (ParentalForgettingFragment.isFavourite) {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by "+ParentalForgettingFragment.favouriteCount+" people)");

        }

    }

    /**
     * Callback from a fragment through SelectionListener. Only tab 0 updates the bar, using the
     * selection state and count passed in rather than the statics.
     */
    @Override
    public void onSelectionChanged(boolean isSelected, int countNo, int fromWhichTab) {
        if (fromWhichTab==0) {
            if (isSelected) {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }
            addToFavText.setText("Add to Favourites (Added by "+countNo+" people)");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavText=(TextView)findViewById(R.id.addToFavTV);
        countText=(TextView)findViewById(R.id.countTV);
        addFavoritesLayout=(LinearLayout)findViewById(R.id.layout_add_favorites);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs=getSharedPreferences("userDetails",MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Forgetting");
        toolbar.setTitleTextColor(Color.WHITE);
        // setupViewPager registers the listener and adapter, and setupWithViewPager then ties the
        // tab strip to the pager.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);
        // Tapping anywhere in the favourites row sends the request for the page currently shown.
        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }


}

/*
 * Hosts a two-tab chat screen. A ViewPager is filled by ChatPagerAdapter with a ChatFragment and a
 * GroupChatFragment, under a SlidingTabLayout whose labels come from the group_chat string array.
 * The activity's fragment manager is also published in a static field, which is set in onCreate
 * and cleared in onDestroy.
 */
package in.midaza.probuddy.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.midaza.probuddy.R;
import in.midaza.probuddy.fragment.ChatFragment;
import in.midaza.probuddy.fragment.GroupChatFragment;
import in.midaza.probuddy.tabs.SlidingTabLayout;

public class GroupChat extends AppCompatActivity{


    SlidingTabLayout tabs;

    ViewPager pager;

    Toolbar toolbar;

    /**
     * Static, so it is shared across instances and outlives any single activity. It is reset only
     * by onDestroy.
     */
    public static FragmentManager fragmentManager;
    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat);
        prefs=getSharedPreferences("userDetails",MODE_PRIVATE);
        fragmentManager=getSupportFragmentManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        // Creating The Toolbar and setting it as the Toolbar for the activity
        toolbar.setTitle("Chat");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = (ViewPager) findViewById(R.id.pager);

        ChatPagerAdapter adapter = new ChatPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);


        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setSelectedIndicatorColors(Color.WHITE);

        // A limit of 2 keeps both chat pages' fragments alive when the user switches tabs.
        pager.setOffscreenPageLimit(2);


    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this instance's manager, so a newer GroupChat that
        // has already replaced the value keeps it.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }


    /**
     * Supplies exactly two pages. The fragments are created lazily, and titles come from
     * resources.
     */
    public class ChatPagerAdapter extends FragmentPagerAdapter {

        /**
         * Reads the enclosing activity's resources, so the adapter can only be created from a live
         * GroupChat.
         */
        String[] titles = getResources().getStringArray(R.array.group_chat);

        public ChatPagerAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public int getCount() {
            // Fixed at two pages. getPageTitle indexes titles by position, so the group_chat array
            // needs at least two entries.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 gets a ChatFragment, and every other position gets a GroupChatFragment.
            // FragmentPagerAdapter calls this only when it has no fragment already attached for
            // that position.
            if(position==0) {
                ChatFragment chatFragment = new ChatFragment();
                Bundle bundle = new Bundle();
                return chatFragment;
            }

            GroupChatFragment groupChatFragment = new GroupChatFragment();
            Bundle bundle = new Bundle();
            return groupChatFragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {

            // Reloads the array on each call instead of relying on the field initializer.
            titles = getResources().getStringArray(R.array.group_chat);
              return titles[position];

        }

        
    }

}

/*
 * Pager adapter with two fixed pages, a video credits fragment at position 0 and a bookings
 * fragment at position 1, titled from string resources in the same order. Each fragment is created
 * on first request and kept in a field, so later calls return the same instance.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.midaza.probuddy.R;
import in.midaza.probuddy.fragment.BookingsFragment;
import in.midaza.probuddy.fragment.VideoCreditFragment;

import java.util.ArrayList;
import java.util.List;

public class SessionsPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();
    private Context context;
    private VideoCreditFragment sessionsFragment = null;
    private BookingsFragment bookingsFragment = null;

    public SessionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        titles.add(this.context.getString(R.string.video_sessions));
        titles.add(this.context.getString(R.string.my_bookings));
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns null; getCount is fixed at 2, so the pager asks
        // only for those two.
        switch (position) {
            case 0:
                if (sessionsFragment == null) {
                    sessionsFragment = new VideoCreditFragment();
                }
                return sessionsFragment;
            case 1:
                if (bookingsFragment == null) {
                    bookingsFragment = new BookingsFragment();
                }
                new Bundle();
                return bookingsFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

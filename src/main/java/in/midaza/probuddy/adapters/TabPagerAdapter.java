/*
 * Backs a tabbed pager with fragments and titles kept in two parallel lists. addFragment is the
 * only writer and appends to both at once, so index i always pairs a fragment with its title.
 * getItem and getPageTitle read that index, and getCount uses the fragment list.
 */
package in.midaza.probuddy.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * Does not call notifyDataSetChanged. Fragments should be added before the adapter is attached
     * to the pager, or the change must be signalled afterwards.
     */
    public void addFragment(Fragment fragment, String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles.get(position);
    }

}

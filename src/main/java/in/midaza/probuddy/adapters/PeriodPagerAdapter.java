/*
 * Backs a three-page pager of weekly, monthly and quarterly graphs, using GraphFragment,
 * HealthGraphFragment and HealthGraphFragment2. The constructor creates all three fragments once,
 * gives each the context and the same arguments Bundle with "iden" set to the identifier, and
 * getItem returns those instances. Positions outside 0 to 2 get null from getItem and "empty" from
 * getPageTitle.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.midaza.probuddy.fragment.GraphFragment;
import in.midaza.probuddy.fragment.HealthGraphFragment;
import in.midaza.probuddy.fragment.HealthGraphFragment2;

import java.io.Serializable;

public class PeriodPagerAdapter extends FragmentPagerAdapter implements Serializable {

	GraphFragment weeklyFragment;
	HealthGraphFragment monthlyFragment;
	HealthGraphFragment2 quarterlyFragment;
	Context context;
	String identifier;

	public PeriodPagerAdapter(FragmentManager fm, String identifier, Context context) {
		super(fm);
		this.context = context;
		weeklyFragment = new GraphFragment();
		monthlyFragment = new HealthGraphFragment();
		quarterlyFragment = new HealthGraphFragment2();

		weeklyFragment.setContext(context);
		monthlyFragment.setContext(context);
		quarterlyFragment.setContext(context);
		this.identifier = identifier;
		// One Bundle instance is shared as the arguments of all three fragments.
		Bundle b = new Bundle();
		b.putString("iden", identifier);

		// set Fragmentclass Arguments
		weeklyFragment.setArguments(b);
		monthlyFragment.setArguments(b);
		quarterlyFragment.setArguments(b);
		

	}

	@Override
	public int getCount() {
		// Must match the cases in getItem and getPageTitle. A larger count would make getItem
		// return null.
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.

		switch (position) {

		case 0:
			return weeklyFragment;
		case 1:
			return monthlyFragment;
		case 2:
			return quarterlyFragment;
		}

		// Only reached for positions outside 0 to 2.
		return null;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Fallback title for positions outside 0 to 2.
		String title = "empty";

		switch (position) {

		case 0:
			title = "Weekly";
			break;
		case 1:
			title = "Monthly";
			break;
		case 2:
			title = "quarterly";
			break;

		}

		return title;
	}

}

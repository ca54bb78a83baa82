/*
 * Two-tab topic page. Page 0 is ManagingBehaviourFragment and page 1 is RoleOfParentsFragment.
 * Favourite flags and counts are read from and written to those fragments' static fields, chosen
 * by page index.
 */
package in.midaza.probuddy.activities;

import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.fragment.ManagingBehaviourFragment;
import in.midaza.probuddy.fragment.RoleOfParentsFragment;

/** Test Anxiety topic 22 "Managing Test Anxiety" (title ids 84, 85). */
public class ManagingTestAnxietyActivity extends BoostupTopicActivity {

    public ManagingTestAnxietyActivity() {
        super("Managing Test Anxiety", 84, 85);
    }

    @Override
    void addTabs(TabPagerAdapter pagerAdapter) {
        pagerAdapter.addFragment(new ManagingBehaviourFragment(), "Managing Behaviourally");
        pagerAdapter.addFragment(new RoleOfParentsFragment(), "Role of Parents");
    }

    @Override
    boolean isFavourite(int page) {
        // Every page other than 0 maps to the second fragment.
        return page == 0 ? ManagingBehaviourFragment.isFavourite : RoleOfParentsFragment.favourite;
    }

    @Override
    int favouriteCount(int page) {
        return page == 0 ? ManagingBehaviourFragment.favouriteCount : RoleOfParentsFragment.favouriteCount;
    }

    @Override
    void addedToFavourites(int page) {
        // Called only after the server accepts the favourite; for example, a count of 5 becomes 6
        // and the flag is set.
        if (page == 0) {
            ManagingBehaviourFragment.isFavourite = true;
            ManagingBehaviourFragment.favouriteCount++;
        } else {
            RoleOfParentsFragment.favourite = true;
            RoleOfParentsFragment.favouriteCount++;
        }
    }
}

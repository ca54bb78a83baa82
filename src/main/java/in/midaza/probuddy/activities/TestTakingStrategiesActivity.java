/*
 * Sets up a four-tab topic screen and keeps each tab's favourite state. The title and four ids go
 * to the BoostupTopicActivity constructor, and addTabs adds one fragment per page. The three
 * favourite methods turn a page index into static fields on that page's fragment class. Because
 * those fields are static, the favourite state is shared by every instance of the fragment.
 */
package in.midaza.probuddy.activities;

import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.fragment.GeneralStrategiesFragment;
import in.midaza.probuddy.fragment.SpecificStrategiesFragment;
import in.midaza.probuddy.fragment.SpecificStrategiesPart2Fragment;
import in.midaza.probuddy.fragment.SpecificStrategiesPart3Fragment;

/** Test Anxiety topic 25 "Test Taking Strategies" (title ids 98 to 101). */
public class TestTakingStrategiesActivity extends BoostupTopicActivity {

    public TestTakingStrategiesActivity() {
        super("Test Taking Strategies", 98, 99, 100, 101);
    }

    @Override
    void addTabs(TabPagerAdapter pagerAdapter) {
        // Insertion order sets the page index: 0 is general and 1 to 3 are the specific parts.
        // Each switch below depends on this order.
        pagerAdapter.addFragment(new GeneralStrategiesFragment(), "General Strategies");
        pagerAdapter.addFragment(new SpecificStrategiesFragment(), "Specific Strategies (1/3)");
        pagerAdapter.addFragment(new SpecificStrategiesPart2Fragment(), "Specific Strategies (2/3)");
        pagerAdapter.addFragment(new SpecificStrategiesPart3Fragment(), "Specific Strategies (3/3)");
    }

    @Override
    boolean isFavourite(int page) {
        switch (page) {
            // default covers page 3 and any index outside 0 to 2, so an out-of-range page still
            // reads part 3's state.
            case 0: return GeneralStrategiesFragment.isFavourite;
            case 1: return SpecificStrategiesFragment.isFavourite;
            case 2: return SpecificStrategiesPart2Fragment.isFavourite;
            default: return SpecificStrategiesPart3Fragment.isFavourite;
        }
    }

    @Override
    int favouriteCount(int page) {
        switch (page) {
            case 0: return GeneralStrategiesFragment.favouriteCount;
            case 1: return SpecificStrategiesFragment.favouriteCount;
            case 2: return SpecificStrategiesPart2Fragment.favouriteCount;
            default: return SpecificStrategiesPart3Fragment.favouriteCount;
        }
    }

    @Override
    void addedToFavourites(int page) {
        switch (page) {
            // Sets the flag and increments the count on the fragment class itself. Calling this
            // twice for the same page counts twice.
            case 0: GeneralStrategiesFragment.isFavourite = true; GeneralStrategiesFragment.favouriteCount++; break;
            case 1: SpecificStrategiesFragment.isFavourite = true; SpecificStrategiesFragment.favouriteCount++; break;
            case 2: SpecificStrategiesPart2Fragment.isFavourite = true; SpecificStrategiesPart2Fragment.favouriteCount++; break;
            default: SpecificStrategiesPart3Fragment.isFavourite = true; SpecificStrategiesPart3Fragment.favouriteCount++;
        }
    }
}

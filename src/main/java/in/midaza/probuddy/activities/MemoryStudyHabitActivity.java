/*
 * Single-tab topic page whose favourite state lives in TopicTenIntroFragment's static fields.
 * Every page index maps to that one fragment.
 */
package in.midaza.probuddy.activities;

import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.fragment.TopicTenIntroFragment;

/** Study Habits topic 10 "Memory" (title id 36). */
public class MemoryStudyHabitActivity extends BoostupTopicActivity {

    public MemoryStudyHabitActivity() {
        super("Memory", 36);
    }

    @Override
    void addTabs(TabPagerAdapter pagerAdapter) {
        pagerAdapter.addFragment(new TopicTenIntroFragment(), "Introduction");
    }

    @Override
    boolean isFavourite(int page) {
        return TopicTenIntroFragment.isFavourite;
    }

    @Override
    int favouriteCount(int page) {
        return TopicTenIntroFragment.favouriteCount;
    }

    /**
     * Each successful add raises the count by one.
     */
    @Override
    void addedToFavourites(int page) {
        TopicTenIntroFragment.isFavourite = true;
        TopicTenIntroFragment.favouriteCount++;
    }
}

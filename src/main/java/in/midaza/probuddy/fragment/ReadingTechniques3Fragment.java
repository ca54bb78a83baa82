/*
 * Page 1 tab with the same topic and page as part 2. Only the title string decides which entry's
 * rows and favourite state this class receives.
 */
package in.midaza.probuddy.fragment;

/** Tab "Reading Techniques (3/4)" of myBOOST-UP topic 19 (service 3). */
public class ReadingTechniques3Fragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public ReadingTechniques3Fragment() {
        super(3, 19, "Reading Techniques (3/4)", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

/*
 * Page 1 tab for the second reading-techniques title. Its statics are separate from part 3's, even
 * though both query the same topic.
 */
package in.midaza.probuddy.fragment;

/** Tab "Reading Techniques (2/4)" of myBOOST-UP topic 19 (service 3). */
public class ReadingTechniques2Fragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public ReadingTechniques2Fragment() {
        super(3, 19, "Reading Techniques (2/4)", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

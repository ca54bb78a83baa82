/*
 * Tab reported as page 0. Its statics hold the favourite state of the latest matching title,
 * shared across instances and kept after the view is gone.
 */
package in.midaza.probuddy.fragment;

/** Tab "Tips to Improve Concentration" of myBOOST-UP topic 15 (service 3). */
public class ConcentrationTipsFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public ConcentrationTipsFragment() {
        super(3, 15, "Tips to Improve Concentration", 0);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

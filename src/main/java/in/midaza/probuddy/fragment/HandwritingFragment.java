/*
 * Page 1 tab of the same service and topic as BehaviourFragment. Each matching load overwrites
 * these statics with the matched title's flag and count.
 */
package in.midaza.probuddy.fragment;

/** Tab "Handwriting" of myBOOST-UP topic 4 (service 1). */
public class HandwritingFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public HandwritingFragment() {
        super(1, 4, "Handwriting", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

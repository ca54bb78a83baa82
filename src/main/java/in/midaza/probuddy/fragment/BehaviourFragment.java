/*
 * Fixed-id tab on page 1. The last favourite state received stays in these statics until a later
 * load overwrites it.
 */
package in.midaza.probuddy.fragment;

/** Tab "Behaviour" of myBOOST-UP topic 4 (service 1). */
public class BehaviourFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public BehaviourFragment() {
        super(1, 4, "Behaviour", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

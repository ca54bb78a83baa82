/*
 * Same topic as part 1 but reported as page 1. The favourite flag and count go into this class's
 * own statics, separate from part 1's.
 */
package in.midaza.probuddy.fragment;

/** Tab "Tips to Enhance Attention (2/2)" of myBOOST-UP topic 14 (service 3). */
public class AttentionTipsPart2Fragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public AttentionTipsPart2Fragment() {
        super(3, 14, "Tips to Enhance Attention (2/2)", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

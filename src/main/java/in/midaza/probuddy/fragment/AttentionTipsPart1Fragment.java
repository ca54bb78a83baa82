/*
 * Configures the shared title tab as page 0. setFavourite stores the latest flag and count in
 * statics, so every instance and any reader see the same values.
 */
package in.midaza.probuddy.fragment;

/** Tab "Tips to Enhance Attention (1/2)" of myBOOST-UP topic 14 (service 3). */
public class AttentionTipsPart1Fragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public AttentionTipsPart1Fragment() {
        super(3, 14, "Tips to Enhance Attention (1/2)", 0);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

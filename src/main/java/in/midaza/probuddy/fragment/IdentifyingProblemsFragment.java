/*
 * Page 1 tab. The title is matched ignoring case, and the matched entry's favourite flag and count
 * overwrite these class-wide statics.
 */
package in.midaza.probuddy.fragment;

/** Tab "Identifying Problems" of myBOOST-UP topic 4 (service 1). */
public class IdentifyingProblemsFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public IdentifyingProblemsFragment() {
        super(1, 4, "Identifying Problems", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

/*
 * Page 0 tab. If the response holds no matching title, setFavourite is not called and the statics
 * keep their earlier values.
 */
package in.midaza.probuddy.fragment;

/** Tab "School System" of myBOOST-UP topic 3 (service 1). */
public class SchoolSystemFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public SchoolSystemFragment() {
        super(1, 3, "School System", 0);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

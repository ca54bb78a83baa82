/*
 * Page 1 tab whose title string is the singular Temperament. That exact text, ignoring case,
 * decides which server entry fills it.
 */
package in.midaza.probuddy.fragment;

/** Tab "Temperament" of myBOOST-UP topic 4 (service 1). */
public class TemperamentsFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public TemperamentsFragment() {
        super(1, 4, "Temperament", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

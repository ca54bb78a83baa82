/*
 * Page 1 tab for its topic. Each successful match overwrites the statics, and a response without a
 * matching title leaves them unchanged.
 */
package in.midaza.probuddy.fragment;

/** Tab "Restructure your Notes" of myBOOST-UP topic 24 (service 4). */
public class RestructureNotesFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public RestructureNotesFragment() {
        super(4, 24, "Restructure your Notes", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

/*
 * Page 1 tab whose favourite flag is kept in a static named favourite rather than isFavourite.
 * Both statics are overwritten on each matching load.
 */
package in.midaza.probuddy.fragment;

/** Tab "During the Test" of myBOOST-UP topic 23 (service 4). */
public class DuringTestParentalFragment extends BoostupTitleFragment {
    public static boolean favourite;
    public static int favouriteCount;

    public DuringTestParentalFragment() {
        super(4, 23, "During the Test", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        favourite = added;
        favouriteCount = count;
    }
}

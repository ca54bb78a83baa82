/*
 * Page 0 tab for its topic. setFavourite copies the server's flag and count into statics that
 * outlive any single instance.
 */
package in.midaza.probuddy.fragment;

/** Tab "Types of Learning" of myBOOST-UP topic 8 (service 2). */
public class LearningTypesFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public LearningTypesFragment() {
        super(2, 8, "Types of Learning", 0);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

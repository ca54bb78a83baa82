/*
 * Page 1 tab. The statics start as false and 0 and change only when a load finds this class's
 * title.
 */
package in.midaza.probuddy.fragment;

/** Tab "Transfer of Learning" of myBOOST-UP topic 8 (service 2). */
public class TransferOfLearningFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public TransferOfLearningFragment() {
        super(2, 8, "Transfer of Learning", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

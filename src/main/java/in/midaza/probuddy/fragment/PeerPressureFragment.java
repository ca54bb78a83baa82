/*
 * Page 1 tab sharing its service and topic with SchoolSystemFragment. The latest matched favourite
 * state is stored in these statics.
 */
package in.midaza.probuddy.fragment;

/** Tab "Peer Pressure" of myBOOST-UP topic 3 (service 1). */
public class PeerPressureFragment extends BoostupTitleFragment {
    public static boolean isFavourite;
    public static int favouriteCount;

    public PeerPressureFragment() {
        super(1, 3, "Peer Pressure", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        isFavourite = added;
        favouriteCount = count;
    }
}

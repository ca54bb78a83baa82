package in.midaza.probuddy.fragment;

/** Tab "Make best use of Energy Levels" of myBOOST-UP topic 15 (service 3). */
public class EnergyParentalFragment extends BoostupTitleFragment {
    public static boolean favourite;
    public static int favouriteCount;

    public EnergyParentalFragment() {
        super(3, 15, "Make best use of Energy Levels", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        favourite = added;
        favouriteCount = count;
    }
}

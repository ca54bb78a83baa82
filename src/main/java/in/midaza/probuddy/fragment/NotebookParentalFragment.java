package in.midaza.probuddy.fragment;

/** Tab "Divide the Space of your Notebook" of myBOOST-UP topic 20 (service 3). */
public class NotebookParentalFragment extends BoostupTitleFragment {
    public static boolean favourite;
    public static int favouriteCount;

    public NotebookParentalFragment() {
        super(3, 20, "Divide the Space of your Notebook", 1);
    }

    @Override
    void setFavourite(boolean added, int count) {
        favourite = added;
        favouriteCount = count;
    }
}

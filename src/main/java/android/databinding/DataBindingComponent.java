package android.databinding;

/** The app's binding component: empty, as its one binding adapter (ExpertResponse.Expert.loadImage) is static. */
public interface DataBindingComponent {
}

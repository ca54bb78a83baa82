/*
 * Holds the views of one appointment layout as public final fields, together with the expert
 * record shown in them. A concrete subclass fills the views from its mapped view array and pushes
 * data into them. The constructor passes the binding component, root view and observable-field
 * count to ViewDataBinding and stores each view reference. It does not touch any view.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.midaza.probuddy.customview.CircularImageView;
import in.midaza.probuddy.customview.RobotoLightTextView;
import in.midaza.probuddy.customview.RobotoMediumTextView;
import in.midaza.probuddy.customview.RobotoRegularTextView;
import in.midaza.probuddy.model2.ExpertResponse;

public abstract class AppointmentBaseBinding extends ViewDataBinding {
    public final CircularImageView profileImage;
    public final ImageView statusIcon;
    public final RelativeLayout rootLayout;
    public final RobotoLightTextView firstLabel;
    public final RobotoLightTextView secondLabel;
    public final RobotoLightTextView bookedOnText;
    public final RobotoRegularTextView statusText;
    public final RobotoMediumTextView dateText;
    public final RobotoMediumTextView subtitleText;
    public final RobotoLightTextView startCallText;
    public final RobotoMediumTextView startVideoCallButton;
    /**
     * The subclass's setAppointment(...) writes this field and each executeBindings() pass reads
     * it once. It may be null, and then the bound views receive null values.
     */
    protected ExpertResponse.Expert appointment;
    /**
     * Each view argument is stored as given, so the caller decides which mapped slot feeds which
     * field. A wrong slot shows up as a ClassCastException at the caller's cast, not here.
     */
    protected AppointmentBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , CircularImageView profileImage, ImageView statusIcon, RelativeLayout rootLayout, RobotoLightTextView firstLabel, RobotoLightTextView secondLabel, RobotoLightTextView bookedOnText, RobotoRegularTextView statusText, RobotoMediumTextView dateText, RobotoMediumTextView subtitleText, RobotoLightTextView startCallText, RobotoMediumTextView startVideoCallButton) {
        super(bindingComponent, root_, localFieldCount);
        this.profileImage = profileImage;
        this.statusIcon = statusIcon;
        this.rootLayout = rootLayout;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.bookedOnText = bookedOnText;
        this.statusText = statusText;
        this.dateText = dateText;
        this.subtitleText = subtitleText;
        this.startCallText = startCallText;
        this.startVideoCallButton = startVideoCallButton;
    }
}

/*
 * Binds one expert record into an appointment row. The constructor maps the inflated view tree
 * into an 11-slot array, stores the views through the base class, then schedules a first bind.
 * setAppointment(...) and setVariable(...) store the record, set a dirty bit and request a rebind.
 * The framework later calls executeBindings(), which takes and clears the bits under the object's
 * lock, reads four strings from the record and pushes them into the image view and three text
 * views. dirtyFlags is the only state shared between setters and the binding pass, and every
 * access to it is synchronized on this.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.CircularImageView;
import in.midaza.probuddy.customview.RobotoLightTextView;
import in.midaza.probuddy.customview.RobotoMediumTextView;
import in.midaza.probuddy.customview.RobotoRegularTextView;
import in.midaza.probuddy.model2.ExpertResponse;

public class AppointmentBinding extends AppointmentBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps layout view ids to slots 5 to 10 of the array that mapBindings(...) fills. Slots 0 to 4
     * are not listed here, so they are located through the tags the layout gives its bound views.
     */
    private static final SparseIntArray viewIds;
    /**
     * Starts with every bit set. The constructor's invalidateAll() replaces it with 0x2 before the
     * binding is used.
     */
    private  long dirtyFlags = -1;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.iv_bh_status, 5);
        viewIds.put(R.id.tv_bh_date, 6);
        viewIds.put(R.id.tvStartVideoCall, 7);
        viewIds.put(R.id.tv1, 8);
        viewIds.put(R.id.tv_bh_booked_on, 9);
        viewIds.put(R.id.tv2, 10);
    }
    
    public AppointmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The slot count 11 must cover the highest index used, 10. Raising an index in viewIds
        // without raising this count would place that view outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includes, viewIds));
    }
    private AppointmentBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CircularImageView) bindings[1]
            , (ImageView) bindings[5]
            , (RelativeLayout) bindings[0]
            , (RobotoLightTextView) bindings[8]
            , (RobotoLightTextView) bindings[10]
            , (RobotoLightTextView) bindings[9]
            , (RobotoRegularTextView) bindings[4]
            , (RobotoMediumTextView) bindings[6]
            , (RobotoMediumTextView) bindings[2]
            , (RobotoLightTextView) bindings[3]
            , (RobotoMediumTextView) bindings[7]
            );
        // Clears the tags that mapBindings(...) used to locate the tag-found views in slots 0 to
        // 4, so the tags do not stay on the views.
        this.profileImage.setTag(null);
        this.rootLayout.setTag(null);
        this.statusText.setTag(null);
        this.subtitleText.setTag(null);
        this.startCallText.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings() fills the views even if no
        // appointment was ever set.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only id 1 is accepted. Its value is cast to ExpertResponse.Expert, so a value of another
        // type throws ClassCastException. Any other id returns false without changing state.
        if (1 == variableId) {
            setAppointment((ExpertResponse.Expert) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAppointment(ExpertResponse.Expert appointment) {
        // The field is written before bit 0x1 is set, so an executeBindings() that sees the bit also sees the new
        // value.
        this.appointment = appointment;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Listeners are notified before the rebind is requested. The rebind is only requested
        // here, so the views change when executeBindings() runs.
        notifyPropertyChanged(in.midaza.probuddy.BR.appointment);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String appointmentPic = null;
        String appointmentAppointmentStatus = null;
        String appointmentTitle = null;
        String appointmentButtonName = null;
        synchronized(this) {
            // Copying and zeroing under the lock means a setAppointment(...) that races this pass
            // sets a fresh bit and triggers another pass, instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ExpertResponse.Expert appointment = this.appointment;

        // The 0x3 mask covers both bits: 0x1 from setAppointment and 0x2 from invalidateAll(). For example,
        // flags of 0x1 give 0x1 & 0x3 = 0x1, so the views refresh.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null appointment the four locals stay null, and those nulls are still passed
            // to the views below.
            if (appointment != null) {
                // read appointment.buttonName
                appointmentButtonName = appointment.getButtonName();
                // read appointment.pic
                appointmentPic = appointment.getExpertPic();
                // read appointment.title
                appointmentTitle = appointment.getExpertName();
                // read appointment.appointmentStatus
                appointmentAppointmentStatus = appointment.getBookingStatus();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ExpertResponse.Expert.loadImage(this.profileImage, appointmentPic);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, appointmentAppointmentStatus);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, appointmentTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.startCallText, appointmentButtonName);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning drops a pending 0x1, but 0x2 still falls in the 0x3 mask, so executeBindings()
                // refreshes the appointment views anyway.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial all-ones value.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there is nothing to react to.
        return false;
    }
}

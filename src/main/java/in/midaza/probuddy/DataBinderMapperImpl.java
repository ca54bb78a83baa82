/*
 * Resolves Android data-binding classes for this app's layouts. A layout resource id maps through
 * layoutIds to a local index from 1 to 15. The single-view getDataBinder checks the root view's
 * tag against "layout/<name>_0" for that index and builds the matching binding. getLayoutId runs
 * the same mapping in reverse, building tags from layoutNames, so layoutNames must keep the order
 * of the indices in the static block. The array overload of getDataBinder only checks the tag and
 * returns null. BR ids come from brNames, and collectDependencies chains in the base adapters
 * mapper.
 */
package in.midaza.probuddy;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import in.midaza.probuddy.c.ActivityBookingDetailBindingImpl;
import in.midaza.probuddy.c.ActivityLookingforBinding;
import in.midaza.probuddy.c.ActivityVideoCallBinding;
import in.midaza.probuddy.c.ActivityVideoCreditBinding;
import in.midaza.probuddy.c.ActivitySlotBookingBinding;
import in.midaza.probuddy.c.AppointmentBinding;
import in.midaza.probuddy.c.BookSlotBinding;
import in.midaza.probuddy.c.CreditBinding;
import in.midaza.probuddy.c.PlanBindingImpl;
import in.midaza.probuddy.c.QuotientBinding;
import in.midaza.probuddy.c.TextBinding;
import in.midaza.probuddy.c.ToolbarBindingImpl;
import in.midaza.probuddy.c.ToolbarImageBinding;
import in.midaza.probuddy.c.VideoCallBinding;
import in.midaza.probuddy.c.WellnessBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps an R.layout id to a local index from 1 to 15. A key that is absent reads as 0, which both
   * lookups take to mean the layout does not belong to this mapper.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(15);

  /** Layout names by local index - 1, as the root tags spell them. */
  private static final String[] layoutNames = {"activity_booking_detail", "activity_lookingfor", "activity_slot_booking",
      "activity_video_call", "activity_video_credit", "activity_videocredit_subscription", "content_activity_expert_slot",
      "content_activity_videocall", "content_lookingfor", "layout_mywellness_quotient", "single_row_booking_history",
      "single_view_slot_view", "subscription_screen", "toolbar", "toolbar_image"};
  /** BR names by id. */
  private static final String[] brNames = {"_all", "appointment"};

  static {
    // Index n must name layoutNames[n - 1] and its switch case in getDataBinder. Adding a layout
    // means updating all three places together.
    layoutIds.put(R.layout.activity_booking_detail, 1);
    layoutIds.put(R.layout.activity_lookingfor, 2);
    layoutIds.put(R.layout.activity_slot_booking, 3);
    layoutIds.put(R.layout.activity_video_call, 4);
    layoutIds.put(R.layout.activity_video_credit, 5);
    layoutIds.put(R.layout.activity_videocredit_subscription, 6);
    layoutIds.put(R.layout.content_activity_expert_slot, 7);
    layoutIds.put(R.layout.content_activity_videocall, 8);
    layoutIds.put(R.layout.content_lookingfor, 9);
    layoutIds.put(R.layout.layout_mywellness_quotient, 10);
    layoutIds.put(R.layout.single_row_booking_history, 11);
    layoutIds.put(R.layout.single_view_slot_view, 12);
    layoutIds.put(R.layout.subscription_screen, 13);
    layoutIds.put(R.layout.toolbar, 14);
    layoutIds.put(R.layout.toolbar_image, 15);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layout from another module reads as 0 here and skips to the final return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Binding roots are tagged when inflated. A view without a tag stops here with an exception
      // and never reaches the switch.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string. Any other tag throws IllegalArgumentException
      // instead of returning null.
      switch(localizedLayoutId) {
        case  1: {
          // For example, R.layout.activity_booking_detail looks up 1, so the tag must equal
          // "layout/activity_booking_detail_0" exactly.
          if ("layout/activity_booking_detail_0".equals(tag)) {
            return new ActivityBookingDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_booking_detail is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_lookingfor_0".equals(tag)) {
            return new ActivityLookingforBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_lookingfor is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_slot_booking_0".equals(tag)) {
            return new ActivitySlotBookingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_slot_booking is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_video_call_0".equals(tag)) {
            return new ActivityVideoCallBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_call is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_video_credit_0".equals(tag)) {
            return new ActivityVideoCreditBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_credit is invalid. Received: " + tag);
        }
        // Binding class names do not follow the layout names. Index 6,
        // activity_videocredit_subscription, builds CreditBinding, and the cases from 7 to 13 are
        // named the same way.
        case  6: {
          if ("layout/activity_videocredit_subscription_0".equals(tag)) {
            return new CreditBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_videocredit_subscription is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/content_activity_expert_slot_0".equals(tag)) {
            return new BookSlotBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_activity_expert_slot is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/content_activity_videocall_0".equals(tag)) {
            return new VideoCallBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_activity_videocall is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/content_lookingfor_0".equals(tag)) {
            return new WellnessBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_lookingfor is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/layout_mywellness_quotient_0".equals(tag)) {
            return new QuotientBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_mywellness_quotient is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/single_row_booking_history_0".equals(tag)) {
            return new AppointmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for single_row_booking_history is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/single_view_slot_view_0".equals(tag)) {
            return new TextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for single_view_slot_view is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/subscription_screen_0".equals(tag)) {
            return new PlanBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for subscription_screen is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/toolbar_0".equals(tag)) {
            return new ToolbarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/toolbar_image_0".equals(tag)) {
            return new ToolbarImageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_image is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutIds does not know the layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. The method then returns null whether or not the
      // layout is known.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Gives the layout of a root tag "layout/<name>_0", or 0 when this mapper does not own it.
   */
  @Override
  public int getLayoutId(String tag) {
    // Scans every entry in turn. A null tag fails the loop test at once and the method returns 0.
    // For example, "layout/toolbar_0" matches the entry with value 14, because layoutNames[13] is
    // "toolbar", and R.layout.toolbar is returned.
    for (int i = 0; tag != null && i < layoutIds.size(); i++) {
      if (tag.equals("layout/" + layoutNames[layoutIds.valueAt(i) - 1] + "_0")) {
        return layoutIds.keyAt(i);
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Bounds-checked array read: 0 gives "_all", 1 gives "appointment", and any other id, negative
    // ones included, gives null.
    return localId >= 0 && localId < brNames.length ? brNames[localId] : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters library mapper, so that its bindings can be resolved as well.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}

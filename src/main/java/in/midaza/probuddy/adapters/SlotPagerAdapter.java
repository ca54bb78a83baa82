/*
 * Builds one pager page per calendar day taken from the static SlotBookingActivity.expertDetails,
 * which must be loaded before this adapter is created. Each page joins the day's morning,
 * afternoon and evening slots into one list and shows them in a four-column grid, or shows the
 * no-slots text when the list is empty.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.SlotBookingActivity;
import in.midaza.probuddy.model2.ApiResponse;
import in.midaza.probuddy.model2.TimeSlot;

import java.util.ArrayList;
import java.util.List;

public class SlotPagerAdapter extends PagerAdapter {

    /**
     * Read once in the constructor, so the page count follows this list and not later replacements
     * of expertDetails.
     */
    private List<ApiResponse.CounsellorProfile.CalendarView.CalendarDay> slotDays;
    private SlotAdapter slotAdapter;
    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences prefs;

    public SlotPagerAdapter(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        slotDays = SlotBookingActivity.expertDetails.getData().getCalendarView().getCalendarDays();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return slotDays.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.layout_slotbooking_viewpager, container, false);
        final RecyclerView slotListRv = (RecyclerView) view.findViewById(R.id.slotListRV);
        TextView noSlot = (TextView) view.findViewById(R.id.tvNoSlots);

        // Slots keep the order morning, afternoon, evening, so the grid shows them in that order.
        List<TimeSlot> slotList = new ArrayList<>();
        slotList.addAll(slotDays.get(position).getMorning());
        slotList.addAll(slotDays.get(position).getAfternoon());
        slotList.addAll(slotDays.get(position).getEvening());


        if (slotList.size() > 0) {
            noSlot.setVisibility(View.GONE);
            bindSlotList(slotList, slotListRv, position);
        } else {
            noSlot.setVisibility(View.VISIBLE);
        }


        container.addView(view);
        return view;
    }

    private void bindSlotList(List<TimeSlot> list, RecyclerView recyclerView, final int date) {
        // The field holds only the adapter of the page built most recently; the page index goes to
        // SlotAdapter as its date argument.
        slotAdapter = new SlotAdapter(context, list,date);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(slotAdapter);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of the page layout is a FrameLayout.
        container.removeView((FrameLayout) object);
    }
}

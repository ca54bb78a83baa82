/*
 * Fetches one expert's profile and bookable slots for a seven-date window that starts when the
 * activity is created, then lets the user page through the days and pick slots. Gson parses the
 * network response into the static expertDetails, which feeds the profile header, the pager
 * adapter and the date label. Slot toggles reported through onSlotToggled keep a count and a
 * comma-prefixed list of slot times in step, and Proceed passes both, with the expert id, to the
 * intake form. The Previous and Next buttons and pager swipes all move currentPage, which selects
 * the day shown in the date label.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.SlotAdapter;
import in.midaza.probuddy.adapters.SlotPagerAdapter;
import in.midaza.probuddy.c.SlotBookingBinding;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model2.ApiResponse;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.DateTimeUtil;
import in.midaza.probuddy.utils.MessageUtil;
import in.com.midaza.probuddy.activities.IntakeFormActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SlotBookingActivity extends AppCompatActivity implements SlotAdapter.OnSlotSelectionListener {

    /**
     * 518400000 ms is 6 × 24 × 3600 × 1000, which is six days, so startDate and endDate span seven
     * calendar dates counting the first.
     */
    private final int weekMillis = 518400000;
    /**
     * Static, so the parsed response is held on the class and not on the instance; it is null
     * until a response parses, and the navigation and label code checks for that.
     */
    public static ApiResponse expertDetails;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM (EEEE)");
    /**
     * Captured in the constructor, so the slot window is anchored to when the activity object was
     * created, not to when the request is sent.
     */
    private long startTimeMillis;

    private Gson gson;
    private SharedPreferences preferences;
    /**
     * Loaded from preferences in onCreate; nothing else in this class reads it.
     */
    public static long videoCredits;
    private int currentPage = 0;
    private boolean fromNavigation = false;
    private long expertId = -1;
    private int selectedSlotCount = 0;
    /**
     * Kept as an empty string, or as a comma before each slot time, e.g. ",1500,1800".
     */
    private String selectedSlots = "";

    private SlotPagerAdapter slotAdapter;
    private SlotBookingBinding binding;

    public SlotBookingActivity() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Shows the loading overlay, formats both window bounds as dd-MM-yyyy, and sends the slot
     * request with request code 111 and the device time zone id; the result arrives in the
     * listener from createResponseCallback.
     */
    private void loadExpertSlots() {
        binding.loadingLayout.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        Log.e("long time", "" + startTimeMillis);
        String startDate = dateFormat.format(new Date(startTimeMillis));
        String endDate = dateFormat.format(new Date(startTimeMillis + weekMillis));

        String url = "http://backend.example:8080/myprobuddy/get-slot-of-expert?expertId=" + expertId + "&startDate=" + startDate + "&endDate=" + endDate + "&timeZoneId=" + DateTimeUtil.getTimeZoneId();
        MessageUtil.logError("expertSlot url", "Getting Expert Slot url:" + url);

        ApiRequest jsonObjectRequest = new ApiRequest();
        jsonObjectRequest.sendRequest(url, 111, createResponseCallback());
    }

    /**
     * Adding 1500 then 1800 to "" gives ",1500,1800"; removing 1500 then replaces ",1500" with
     * nothing, which leaves ",1800".
     */
    private void updateSelectedSlots(long dateTime, boolean toAdd) {
        if (toAdd) {
            selectedSlots += ",";
            selectedSlots += String.valueOf(dateTime);
        } else {
            selectedSlots = selectedSlots.replace("," + String.valueOf(dateTime), "");
        }
        MessageUtil.logError("slot selected", selectedSlots);
    }

    private ResponseListener createResponseCallback() {
        return new ResponseListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
                // Keeps the overlay up but drops the spinner while the body is parsed; every
                // branch below then hides the overlay.
                binding.loadingLayout.setVisibility(View.VISIBLE);
                binding.progressBar.setVisibility(View.GONE);
                MessageUtil.logError("expert slot response", response.toString());
                if (!TextUtils.isEmpty(String.valueOf(response))) {
                    try {
                        // Any failure in these steps, such as a parse error or a null getData,
                        // lands in the catch and shows the retry toast.
                        expertDetails = gson.fromJson(String.valueOf(response), ApiResponse.class);
                        MessageUtil.logError("status", expertDetails.getStatus());
                        binding.loadingLayout.setVisibility(View.GONE);
                        // populateExpertDetails and setupSlotAdapter both read expertDetails, so
                        // it must be assigned first.
                        populateExpertDetails();
                        setupSlotAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                        binding.loadingLayout.setVisibility(View.GONE);
                        MessageUtil.showToast(SlotBookingActivity.this, "Something went wrong, please try again!");
                    }
                } else {
                    binding.loadingLayout.setVisibility(View.GONE);
                    MessageUtil.showToast(SlotBookingActivity.this, "Something went wrong, please try again!");
                }
            }

            @Override
            public void onError(VolleyError result, int requestId) {
                binding.progressBar.setVisibility(View.GONE);
                binding.loadingLayout.setVisibility(View.GONE);
                result.printStackTrace();
                AppUtils.showErrorMessage(result, SlotBookingActivity.this);
            }
        };
    }

    private void populateExpertDetails() {
        ApiResponse.CounsellorProfile data = expertDetails.getData();
        binding.tvExpertName.setText(data.getFirstName() + " " + data.getLastName());
        binding.tvExpertise.setText(data.getExpertise());
        // A null or empty job description shows "Not Available" instead of a blank field.
        binding.tvDescription.setText(TextUtils.isEmpty(data.getJobDescription()) ? "Not Available" : data.getJobDescription());

        // Picasso is skipped when there is no picture URL, so expertImage keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(data.getProfilePic()))
            Picasso.with(this)
                    .load(data.getProfilePic())
                    .placeholder(R.drawable.placeholder)
                    .into(binding.expertImage);
    }

    /**
     * Attaches the pager adapter only when the response has at least one calendar day; with zero
     * days the user gets a "No data available!" toast and the pager stays without an adapter.
     */
    private void setupSlotAdapter() {
        if (expertDetails != null) {
            int calendarDays = expertDetails.getData().getCalendarView().getCalendarDays().size();
            if (calendarDays > 0) {
                slotAdapter = new SlotPagerAdapter(this);
                binding.slotPager.setAdapter(slotAdapter);
            } else {
                MessageUtil.showToast(this, "No data available!");
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.book_a_slot));
        // The button listeners are attached here, so setupToolbar must run after onCreate has
        // created the binding.
        binding.btnPrevious.setOnClickListener(createPrevListener());
        binding.btnNext.setOnClickListener(createNextListener());
        binding.btnProceed.setOnClickListener(createProceedListener());
    }

    private View.OnClickListener createProceedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These checks guard substring(1) below, which needs the leading comma plus at
                // least one more character.
                if (selectedSlotCount == 0 || TextUtils.isEmpty(selectedSlots)) {
                    MessageUtil.showToast(SlotBookingActivity.this, getString(R.string.select_slot_to_proceed));
                    return;
                }

                // Drop the leading comma from the selected slot list
                startActivity(new Intent(SlotBookingActivity.this, IntakeFormActivity.class)
                        .putExtra("expertId", expertId)
                        .putExtra("total_slot", selectedSlotCount)
                        .putExtra("appointmentTime", selectedSlots.substring(1))
                );
            }
        };
    }

    private View.OnClickListener createNextListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expertDetails != null) {
                    // Pages run from 0 to 6, one for each date in the seven-date window, so on
                    // page 6 Next only shows a toast; until a response has parsed, both buttons do
                    // nothing.
                    if (currentPage < 6) {
                        currentPage++;
                        updateDateLabel();
                        binding.slotPager.setCurrentItem(currentPage);
                    } else {
                        MessageUtil.showToast(SlotBookingActivity.this, "Slot not available");
                    }
                }
            }
        };
    }

    private View.OnClickListener createPrevListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expertDetails != null) {
                    // The same as Next, with page 0 as the lower bound.
                    if (currentPage > 0) {
                        currentPage--;
                        updateDateLabel();
                        binding.slotPager.setCurrentItem(currentPage);
                    } else {
                        MessageUtil.showToast(SlotBookingActivity.this, "Slot not available");
                    }
                }
            }
        };
    }

    /**
     * Sets tvDate to the calendar day at currentPage in the "dd-MMM (EEEE)" format; the buttons
     * and page swipes both call it, so the label follows the visible page.
     */
    public void updateDateLabel() {
        if (expertDetails != null) {
            int calendarDays = expertDetails.getData().getCalendarView().getCalendarDays().size();
            if (calendarDays > 0) {
                ApiResponse.CounsellorProfile.CalendarView.CalendarDay calendarDay = expertDetails.getData().getCalendarView().getCalendarDays().get(currentPage);
                long day = calendarDay.getDateTime().getTimeInMillis();
                binding.tvDate.setText(dayFormat.format(new Date(day)));
            }
        }
    }

    /**
     * The count and the list change together, so Proceed's empty check and the total_slot it sends
     * agree.
     */
    @Override
    public void onSlotToggled(long dateTime, boolean selected) {
        if (selected) {
            selectedSlotCount++;
            updateSelectedSlots(dateTime, true);
        } else {
            selectedSlotCount--;
            updateSelectedSlots(dateTime, false);
        }
        binding.tvSlotCount.setText(selectedSlotCount + "  slot selected");
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from navigation, going back lands on MyBookingsActivity
        // before this screen finishes.
        if (fromNavigation) {
            Intent intent = new Intent(this, MyBookingsActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setupToolbar and loadExpertSlots, which both use it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_slot_booking);

        // Created before loadExpertSlots so that the response callback has a parser ready.
        gson = new Gson();

        preferences = getSharedPreferences("userDetails", 0);
        videoCredits = preferences.getLong("userVideoCredits", 0);
        fromNavigation = getIntent().getBooleanExtra("fromNavigation", false);
        // The expert id comes from the "id" extra; it is -1 if the extra is absent and goes into
        // the URL as is.
        expertId = getIntent().getLongExtra("id", -1);
        setupToolbar();
        loadExpertSlots();
        // Shows today's date until a swipe or button press replaces it with a calendar day from
        // the response.
        binding.tvDate.setText(dayFormat.format(new Date(System.currentTimeMillis())));

        binding.slotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes, so the buttons step from the page
                // actually shown.
                currentPage = position;
                updateDateLabel();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any menu event is consumed even when it is not the home
        // button.
        return true;
    }

}

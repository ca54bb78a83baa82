/*
 * Loads the signed-in user's booked slots and shows them as a list. onViewCreated opens the
 * "userDetails" preferences and calls loadBookings. loadBookings hides the list, shows the spinner
 * and sends a request through ApiRequest, using the listener built by createResponseListener. A
 * reply is parsed with Gson into the bookings field, and showBookings then either binds a
 * BookingsAdapter or shows the no-data text. The views are looked up in onCreateView, so they
 * exist before onViewCreated starts the load, and both callbacks change them.
 */
package in.midaza.probuddy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.BookingsAdapter;
import in.midaza.probuddy.activities.MyBookingsActivity;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.customview.DividerItemDecoration;
import in.midaza.probuddy.model2.ExpertResponse;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

public class BookingsFragment extends Fragment{

  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  private SharedPreferences preferences;
  private MyBookingsActivity activity;
  private TextView noDataText;
  private Gson gson;
  private ExpertResponse bookings;
  private Context context;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException if the host activity is not a MyBookingsActivity.
    this.activity = (MyBookingsActivity) activity;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept so showBookings can pass it to the adapter; the other calls use getContext().
    this.context = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_bookings, container, false);

    recyclerView = (RecyclerView) view.findViewById(R.id.rvBookingsList);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    noDataText = (TextView) view.findViewById(R.id.tvNoDataFound);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    gson = new Gson();
    preferences = getContext().getSharedPreferences(
        "userDetails", Context.MODE_PRIVATE);
    loadBookings();
  }

  private void loadBookings() {
    recyclerView.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    // If no user id has been stored, -1 is sent as userId.
    String url = "http://api.example:8080/myprobuddy/get-slot-of-user?userId="
        + preferences.getLong("userId", -1L);
    ApiRequest apiRequest = new ApiRequest();
    // 121 comes back to both callbacks as requestCode.
    apiRequest.sendRequest(url, 121,createResponseListener());
  }

  private ResponseListener createResponseListener() {
    return new ResponseListener() {
      @Override
      public void onError(VolleyError error, int requestCode) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        error.printStackTrace();
        // getContext() is null once the fragment is detached, so the message is shown only while
        // an activity is still attached.
        if (getActivity() != null)
          AppUtils.showErrorMessage(error,getContext());
      }

      @Override
      public void onResponse(Object response, int requestCode) {
        progressBar.setVisibility(View.GONE);
        // An empty reply only hides the spinner: the list stays hidden and no message is shown.
        if(!TextUtils.isEmpty(response.toString())) {
          MessageUtil.logError("bookings response", response.toString());
          bookings = gson.fromJson(response.toString(), ExpertResponse.class);
          // A null parse result, or any status other than "success" in any letter case, leads to
          // the generic toast instead of the list.
          if(bookings != null && bookings.getStatus().equalsIgnoreCase("success")) {
            recyclerView.setVisibility(View.VISIBLE);
            showBookings();
          } else if (getActivity() != null)
            MessageUtil.showToast(getContext(), getString(R.string.something_went_wrong));
        }
      }
    };
  }

  private void showBookings() {
    if(bookings != null) {
      // For example, data with 3 entries becomes a vertical list of 3 rows divided by lines. With
      // 0 entries, the no-data text replaces the list that onResponse has just made visible.
      if(bookings.getData().size() > 0) {
        BookingsAdapter bookingsAdapter = new BookingsAdapter(context,bookings);
        recyclerView.setLayoutManager(new LinearLayoutManager(
            getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(
            new DividerItemDecoration(getContext(), 1));
        recyclerView.setAdapter(bookingsAdapter);
      } else {
        noDataText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
      }
    }
  }
}

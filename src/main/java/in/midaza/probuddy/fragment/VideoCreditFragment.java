/*
 * Shows the user's stored video-credit balance with two buttons. One opens the expert list for a
 * video booking. The other opens the credit subscription screen and closes the hosting bookings
 * activity. The host must be MyBookingsActivity, captured in onAttach.
 */
package in.midaza.probuddy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.ExpertListActivity;
import in.midaza.probuddy.activities.MyBookingsActivity;
import in.midaza.probuddy.activities.VCSubscriptionActivity;

public class VideoCreditFragment extends Fragment {
	
	private Button addCreditButton, bookSlotButton;
	private TextView totalCreditsText;
	private MyBookingsActivity bookingsActivity;
	private SharedPreferences preferences;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException for any other host; the add-credit click uses this reference
		// to finish the host.
		bookingsActivity = (MyBookingsActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_credit, container, false);
		addCreditButton = (Button) view.findViewById(R.id.btnAddMoreCredit);
		bookSlotButton = (Button) view.findViewById(R.id.btnBookSlot);
		totalCreditsText = (TextView) view.findViewById(R.id.tvTotalVideoCredits);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addCreditButton.setOnClickListener(createAddCreditListener());
		bookSlotButton.setOnClickListener(createBookSlotListener());
		// Assigned before any click can run, since the book-slot listener writes to these
		// preferences.
		preferences = getContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
		// Appending an empty string turns the long into text, so 3 shows as "3" and a missing
		// value shows as "0".
		totalCreditsText.setText(preferences.getLong("userVideoCredits", 0) + "");
	}

	private OnClickListener createBookSlotListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = preferences.edit();
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so the next screen can already read the flag.
				editor.putBoolean("isPsychologist", true);
				editor.apply();
				Intent intent = new Intent(getContext(), ExpertListActivity.class);
				intent.putExtra("fromNavigation", true);
				intent.putExtra("isVideo", true);
				startActivity(intent);
			}
		};
	}

	private OnClickListener createAddCreditListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(), VCSubscriptionActivity.class);
				intent.putExtra("fromNavigation", true);
				startActivity(intent);
				// Finishing the bookings activity after starting the subscription screen means
				// pressing back there does not return to it.
				bookingsActivity.finish();
			}
		};
	}
	
	
}

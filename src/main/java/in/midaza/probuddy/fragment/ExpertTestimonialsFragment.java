/*
 * Shows one expert's testimonials in a list. onCreateView inflates the layout and keeps the expert
 * id from the fragment arguments. onActivityCreated opens a progress dialog, queues a GET request
 * on the shared AppController queue and binds an adapter to the testimonials list. The response
 * listener appends to that same list, refreshes the adapter and shows or hides the empty view.
 * onDestroyView cancels the pending request and closes the dialog.
 */
package in.midaza.probuddy.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TestimonialAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Link;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertTestimonialsFragment extends Fragment {

	
	ListView listView;
	TestimonialAdapter adapter;
	ProgressDialog progressDialog;
	FrameLayout emptyView;
	private View rootView;
	ArrayList<Link> testimonials = new ArrayList<Link>();
	/**
	 * Holds -1 until onCreateView copies the "expertId" argument; loadTestimonials builds its URL
	 * from whatever value is here when it runs.
	 */
	private long expertId = -1;
	/**
	 * Kept so onDestroyView can cancel the request if the view goes away first.
	 */
	private StringRequest titleRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	rootView=inflater.inflate(R.layout.activity_testmonial, null);
		// Bundle.getLong returns 0 when the arguments have no "expertId" key.
		expertId = getArguments().getLong("expertId");
    	return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("loading . . .");
		progressDialog.show();
		emptyView = (FrameLayout)rootView.findViewById(R.id.no_list_found);
		// The adapter built below wraps the same testimonials list the response listener appends
		// to, so notifyDataSetChanged there is enough to show the new rows.
		loadTestimonials();
		listView = (ListView)rootView.findViewById(R.id.testimonialList);
		adapter = new TestimonialAdapter(testimonials);
		listView.setAdapter(adapter);


   }
    private void loadTestimonials()
	{
		String serviceUrl = "http://api.example:8080/myprobuddy/get/expert?expert_id="+expertId;
        MessageUtil.logError("get expert url", serviceUrl);
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, serviceUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MessageUtil.logError("Expert Details", response);


				try {
					JSONObject jsonResponse = new JSONObject(response);
					// The body must be a JSON object with a "testimonials" array; a missing key
					// throws JSONException and lands in the catch.
					JSONArray jsonArray = jsonResponse.getJSONArray("testimonials");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Link's fields serve as display slots: url carries the author's name,
						// iconUrl the "As said on" date line and name the testimonial text.
						Link testimonial = new Link();
						testimonial.setUrl(jsonObject.getString("user_name"));
						testimonial.setIconUrl("As said on "+ AppUtils.formatDate(jsonObject.getLong("creation_time")));
						testimonial.setName(jsonObject.getString("description"));
						testimonials.add(testimonial);
					}
					adapter.notifyDataSetChanged();
					progressDialog.dismiss();
					// With zero parsed entries the empty view is shown; with one or more it is
					// hidden.
					if(testimonials.size() > 0) {
						emptyView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error, rows added before the failing entry still show and the
					// dialog closes, but the empty view keeps its current visibility.
					adapter.notifyDataSetChanged();
					progressDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				progressDialog.dismiss();
				// After detach getActivity() returns null, so the error message is skipped, while
				// the dialog is still dismissed.
				if (getActivity() != null)
					AppUtils.showNetworkError(getActivity(), error);
			}
		}
		);
		titleRequest = stringRequest;
		AppController.getInstance().addToRequestQueue(stringRequest);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling tells Volley not to deliver the response, so the listeners never touch the
		// destroyed view.
		if (titleRequest != null)
			titleRequest.cancel();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}

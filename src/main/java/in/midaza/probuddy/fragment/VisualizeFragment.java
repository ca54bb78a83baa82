/*
 * Retrieves the title list from the backend through the shared Volley queue, keeps the entry with
 * topic id "15" titled "Visualize", and displays its embedded contents as RecyclerView rows. The
 * host activity must implement SelectionListener. onAttach stores it, onCreateView reads the
 * "userDetails" preferences, and onActivityCreated builds the adapter and then calls loadTitles. A
 * match reports its favourite state to the listener and static fields and saves its id as
 * "titleId". onDestroyView cancels the request and closes the progress dialog.
 */
package in.midaza.probuddy.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.FamilySourceAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.TreeNode;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisualizeFragment extends Fragment {

	private RecyclerView recyclerView;
	private FamilySourceAdapter adapter;
	/**
	 * The same list backs the adapter, so responses modify it in place and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	long groupId;
	SharedPreferences preferences;
	private SelectionListener listener;
	/**
	 * Static, so every instance of this fragment reads the values last written by a matching
	 * response.
	 */
	public static boolean isFavourite;
	public static int favouriteCount;
	private ProgressDialog progressDialog;
	/**
	 * Kept so a request still pending when the view is destroyed can be cancelled.
	 */
	private StringRequest titleRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parental, null);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		preferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
		groupId = preferences.getLong("groupId", -1);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		adapter = new FamilySourceAdapter(getActivity(), items);
		recyclerView.setAdapter(adapter);
		
		loadTitles();
	}
	
	private void loadTitles() {
		
		final ProgressDialog progress = new ProgressDialog(getActivity());
		progressDialog = progress;
        progress.setMessage("Loading ...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

		// A missing userId yields user_id=-1 in the query.
		final String URL = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?" +
				"service_id=3&topic_id=15&user_id=" + preferences.getLong("userId", -1);

		StringRequest putReq = new StringRequest(Request.Method.GET, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Clearing first makes each response replace the displayed rows.
						if (items != null)
							items.clear();

						try {
							MessageUtil.logError("family parental response", response);
							JSONArray yearArray = new JSONArray(response);

							for (int i = 0; i < yearArray.length(); i++) {

								JSONObject jsonObject = yearArray.getJSONObject(i);

								// Because getString coerces numbers, 15 and "15" both match. The
								// title comparison ignores case, so "VISUALIZE" matches as well.
								// Multiple matches append all their rows and keep the last
								// favourite state and id; no match leaves the list empty.
								if (jsonObject.getString("boostup_topic_id").equals("15") &&
										jsonObject.getString("title").equalsIgnoreCase("Visualize")) {

									String contents = jsonObject.getString("contents");

									isFavourite = jsonObject.getBoolean("is_favourite");
									favouriteCount = jsonObject.getInt("favourite_count");
									listener.onSelectionChanged(isFavourite, favouriteCount, 1);

									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("titleId", jsonObject.getString("id"));
									// commit stores titleId synchronously before parsing the rows.
									editor.commit();

									// contents is a string containing a JSON array, skipped when
									// empty or the text null in any case.
									if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {
										JSONArray childArray = new JSONArray(contents);

										for (int j = 0; j < childArray.length(); j++) {
											TreeNode node = new TreeNode();
											JSONObject object = childArray.getJSONObject(j);
											// These four keys must be present; a missing one
											// throws JSONException, stopping the loop with earlier
											// rows kept.
											node.setName(object.getString("text1"));
											node.setTitle(object.getString("text2"));
											node.setUrl(object.getString("bold_text1"));
											node.setTag(object.getString("bold_text2"));

											node.setDescription(object.has("url") ? object.getString("url") : "");

											items.add(node);
										}
									}
								}
							}
							
							adapter.notifyDataSetChanged();
							progress.dismiss();

						} catch (JSONException e) {
                            // Whatever was parsed before the failure is still shown and the dialog
                            // is dismissed. The error is only logged.
                            adapter.notifyDataSetChanged();
                            progress.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast requires an attached activity; the dialog is dismissed either way.
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                progress.dismiss();
			}
		});

		// Adding the request to request queue
		titleRequest = putReq;
		AppController.getInstance().addToRequestQueue(putReq);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (titleRequest != null)
			titleRequest.cancel();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement SelectionListener.
		listener = (SelectionListener) context;
	}
}

/*
 * Fetches the title entries for a service and topic, keeps the "Introduction" entry and shows its
 * content items as a list. Calls must come in lifecycle order: onAttach casts the activity to
 * SelectionListener, onCreateView inflates the view and opens the "userDetails" preferences, and
 * onActivityCreated attaches an adapter over items before loadTitles runs. The Volley success
 * handler clears items and rebuilds them from the entry's contents, keeps the favourite flag and
 * count in static fields, forwards them to the listener and persists the entry id as "titleId". A
 * progress dialog covers loading, and onDestroyView cancels the request and closes the dialog.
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

public class TopicTenIntroFragment extends Fragment {
    /**
     * Bound in onAttach; told the favourite state of each matching entry.
     */
    public SelectionListener listener;
    /**
     * Static fields shared by all instances of this class and overwritten by the next matching
     * entry.
     */
    public static boolean isFavourite;
    public static int favouriteCount;

    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * Also held by the adapter; every response clears and refills it with the current result.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();

    SharedPreferences prefs;
    long groupId;
    /**
     * Referenced so onDestroyView can dismiss a dialog still on screen.
     */
    private ProgressDialog progressDialog;
    /**
     * Referenced so onDestroyView can cancel it; a cancelled Volley request gets no response.
     */
    private StringRequest titleRequest;

    /**
     * Assumes prefs and adapter are ready; only the Volley handlers close the dialog it opens.
     */
    private void loadTitles() {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        progressDialog = pDialog;
        pDialog.setMessage("Loading ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        // Falls back to user_id=-1 when no userId is stored.
        String TITLE_URL = "http://prod.api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=2&topic_id=10&user_id=" + prefs.getLong("userId", -1);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, TITLE_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Cleared ahead of the try, so a parse error keeps only the nodes already
                        // added.
                        if (items != null)
                            items.clear();
                        try {
                            MessageUtil.logError("family parental response", response);
                            // Anything but a JSON array throws and lands in the catch.
                            JSONArray arr = new JSONArray(response);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                // Matches the topic id string "10" and the title ignoring case;
                                // several matches append their nodes in turn, and the last decides
                                // the favourite fields and titleId.
                                if (obj.getString("boostup_topic_id").equals("10")) {
                                    if (obj.getString("title").equalsIgnoreCase("Introduction")) {
                                        String contents = obj.getString("contents");
                                        isFavourite = obj.getBoolean("is_favourite");
                                        favouriteCount = obj.getInt("favourite_count");
                                        // The third argument is the constant 0 here.
                                        listener.onSelectionChanged(isFavourite, favouriteCount, 0);
                                        // commit is synchronous, so the id is stored before items
                                        // are read.
                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putString("titleId", obj.getString("id"));
                                        edit.commit();

                                        // contents is JSON array text; "" or "null" adds nothing.
                                        if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {
                                            JSONArray array = new JSONArray(contents);
                                            for (int j = 0; j < array.length(); j++) {
                                                TreeNode node = new TreeNode();
                                                JSONObject innerObj = array.getJSONObject(j);
                                                // The four text keys are required: two complete
                                                // objects give two nodes, while a key missing from
                                                // the first throws before any node is added.
                                                node.setName(innerObj.getString("text1"));
                                                node.setTitle(innerObj.getString("text2"));
                                                node.setUrl(innerObj.getString("bold_text1"));
                                                node.setTag(innerObj.getString("bold_text2"));
                                                // Description is empty when url is absent.
                                                if (innerObj.has("url"))
                                                    node.setDescription(innerObj.getString("url"));
                                                else
                                                    node.setDescription("");
                                                items.add(node);
                                            }
                                        }
                                    }
                                }
                            }
                            // Notified once, after every node has been added.
                            adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            // The adapter is refreshed on error too, so the partial result is
                            // shown.
                            adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // getActivity() is null when the fragment is detached, and then no toast
                        // is shown; the dialog closes regardless.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                    }
                });

        // Saved before queuing so the request can be cancelled while in flight.
        titleRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        // Called after setAdapter since the handlers notify the adapter.
        loadTitles();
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
        // ClassCastException results if the activity does not implement SelectionListener.
        listener = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // loadTitles reads userId from and writes titleId to these preferences.
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId", -1);
        return mView;
    }
}

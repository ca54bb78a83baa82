/*
 * Fetches every title of one service and topic for the stored user, keeps the entry whose topic id
 * and title match the constructor values, and lists that entry's rows. onActivityCreated builds
 * the adapter over items and starts loadTitles. The response refills items, passes the favourite
 * flag and count first to the subclass and then to the host, and closes the progress dialog.
 * onDestroyView cancels the request and closes the dialog if the view goes first.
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

/**
 * One tab of a myBOOST-UP topic, as its sibling tab fragments: loads the topic's titles, shows the
 * rows of the one titled {@code title} and reports its favourite state to the host (page 0 for the
 * first tab, 1 for the others). Subclasses keep the state in their own static fields.
 */
public abstract class BoostupTitleFragment extends Fragment {

    private final int serviceId, topicId, page;
    private final String title;
    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The adapter wraps this very list, so loadTitles refills it in place. Giving the field a new
     * list would leave the adapter showing the old one.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private SelectionListener listener;
    private SharedPreferences prefs;

    BoostupTitleFragment(int serviceId, int topicId, String title, int page) {
        this.serviceId = serviceId;
        this.topicId = topicId;
        this.title = title;
        this.page = page;
    }

    /**
     * Receives each matching entry's flag and count just before the host listener does.
     */
    abstract void setFavourite(boolean added, int count);
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    /**
     * Needs prefs from onCreateView and adapter from onActivityCreated, so it can run only after
     * both. A missing userId is sent as -1.
     */
    private void loadTitles() {
        // Final local so the Volley listeners can capture it; the field keeps the same dialog for
        // onDestroyView.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String url = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=" + serviceId
                + "&topic_id=" + topicId + "&user_id=" + prefs.getLong("userId", -1);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Emptied first so a reload replaces the rows rather than appending to them. If
                // parsing throws, the rows added so far stay.
                items.clear();
                try {
                    JSONArray titles = new JSONArray(response);
                    for (int i = 0; i < titles.length(); i++) {
                        JSONObject object = titles.getJSONObject(i);
                        // The topic id is compared as text, so topicId 14 matches "14" but not
                        // "014", and the title comparison ignores case. Every matching entry runs
                        // this block: with two matches, the later favourite state wins and both
                        // entries' rows are appended.
                        if (object.getString("boostup_topic_id").equals("" + topicId) && object.getString("title").equalsIgnoreCase(title)) {
                            String contents = object.getString("contents");
                            boolean favourite = object.getBoolean("is_favourite");
                            int count = object.getInt("favourite_count");
                            setFavourite(favourite, count);
                            listener.onSelectionChanged(favourite, count, page);
                            // Written synchronously before contents is parsed, so the matched id
                            // is stored even when its rows fail to parse.
                            prefs.edit().putString("titleId", object.getString("id")).commit();
                            // An empty string or the literal text null means no rows; otherwise
                            // contents is a JSON array carried inside a string.
                            if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {
                                JSONArray rows = new JSONArray(contents);
                                for (int j = 0; j < rows.length(); j++) {
                                    JSONObject row = rows.getJSONObject(j);
                                    TreeNode node = new TreeNode();
                                    node.setName(row.getString("text1"));
                                    node.setTitle(row.getString("text2"));
                                    node.setUrl(row.getString("bold_text1"));
                                    node.setTag(row.getString("bold_text2"));
                                    // Only url is optional and becomes empty. Any other missing
                                    // key throws, skipping the rest of this entry's rows and any
                                    // later titles.
                                    node.setDescription(row.has("url") ? row.getString("url") : "");
                                    items.add(node);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Still notified so that rows parsed before the failure appear.
                    adapter.notifyDataSetChanged();
                    MessageUtil.logError("error", e.toString());
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity is null after detach. The toast is then skipped, but the dialog is
                // still dismissed.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        titleRequest = request;
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Volley does not call the listener of a request cancelled before delivery, so no callback
        // runs against the destroyed view.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException here if the host activity does not implement
        // SelectionListener.
        listener = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // Called last, so the adapter exists before any response calls notifyDataSetChanged.
        loadTitles();
    }
}

/*
 * Lists the contents of the "Introduction" entry of boost-up topic 7 in a RecyclerView. The host
 * activity is kept as the SelectionListener in onAttach, onCreateView opens the "userDetails"
 * preferences, and onActivityCreated wires a FamilySourceAdapter to titles before calling
 * loadTitles. loadTitles queues a Volley GET whose response rebuilds titles, reports favourite
 * state to the host and stores the entry id as "titleId". onDestroyView cancels that request and
 * dismisses the progress dialog.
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

public class IntroductionTopic7Fragment extends Fragment {
    SharedPreferences prefs;

    long groupId;

    public SelectionListener topicListener;
    /**
     * Static and shared by every instance of this class; written together with favouriteCount from
     * the matching entry, so the latest response wins.
     */
    public static boolean isFavourite;
    public static int favouriteCount;

    // views
    private RecyclerView recyclerView;

    // adapter
    private FamilySourceAdapter adapter;

    // arraylist
    private ArrayList<TreeNode> titles = new ArrayList<>();
    /**
     * Only onDestroyView reads this field; the callbacks use the final local dialog created in
     * loadTitles.
     */
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    /**
     * Requests the boost-up titles and fills the list with the contents of the matching title
     */
    private void loadTitles() {

        // progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Falls back to -1 when no userId is stored, giving a query such as ...&user_id=-1.
        long userId = prefs.getLong("userId", -1);

        String URL = "http://backend.example:8080/myprobuddy/get/all/myboostup/titles?service_id=2&topic_id=7&user_id=" + userId;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // The adapter was given this same list object, so clearing it here and adding
                // below changes what the RecyclerView shows after notifyDataSetChanged.
                if (titles != null) {
                    titles.clear();
                }

                try {
                    MessageUtil.logError("family parental response", response);

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The id is compared as a string, so "7" passes but "07" does not; the
                        // title must then equal "Introduction" ignoring case. Each extra match
                        // appends its rows after the earlier ones.
                        if (jsonObject.getString("boostup_topic_id").equals("7")) {

                            if (jsonObject.getString("title").equalsIgnoreCase("Introduction")) {
                                String contents = jsonObject.getString("contents");

                                // isFavourite
                                isFavourite = jsonObject.getBoolean("is_favourite");

                                // favouriteCount
                                favouriteCount = jsonObject.getInt("favourite_count");

                                // Passes the favourite flag and count to the host, with 0 as the
                                // third argument.
                                topicListener.onSelectionChanged(isFavourite, favouriteCount, 0);

                                //save titleid
                                SharedPreferences.Editor edit_prefs = prefs.edit();
                                edit_prefs.putString("titleId", jsonObject.getString("id"));
                                // Saved synchronously under the same "titleId" key that the other
                                // topic fragments use in "userDetails", so whichever entry loads
                                // last is stored.
                                edit_prefs.commit();

                                // An empty contents string, or "null" in any case, adds no rows,
                                // leaving the list empty.
                                if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {
                                    JSONArray contentsArray = new JSONArray(contents);
                                    for (int j = 0; j < contentsArray.length(); j++) {

                                        TreeNode title = new TreeNode();
                                        JSONObject contentsObject = contentsArray.getJSONObject(j);
                                        // Each contents item becomes one TreeNode: text1 to name,
                                        // text2 to title, bold_text1 to url, bold_text2 to tag;
                                        // "url" is optional and becomes the description, or ""
                                        // when absent.
                                        title.setName(contentsObject.getString("text1"));
                                        title.setTitle(contentsObject.getString("text2"));
                                        title.setUrl(contentsObject.getString("bold_text1"));
                                        title.setTag(contentsObject.getString("bold_text2"));
                                        title.setDescription(contentsObject.has("url")?contentsObject.getString("url"):"");

                                        titles.add(title);
                                    }
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                    progressDialog.dismiss();
                } catch (JSONException e) {

                    // Rows parsed before the exception stay in titles and are shown; values
                    // already written to the static fields or prefs are not undone.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached by the time the error arrives; the toast then needs
                // an activity, but the dialog is closed regardless.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong",
                            Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });

        // Adding request to request queue
        titleRequest = strReq;
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * onCreateView has already set recyclerView and prefs; the adapter is built before loadTitles
     * because the response callback notifies it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FamilySourceAdapter(getActivity(), titles);
        recyclerView.setAdapter(adapter);

        loadTitles();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the Volley request stops its response from being delivered after the view is
        // destroyed.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement SelectionListener.
        topicListener = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parental, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);


        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId", -1);

        return view;
    }

}

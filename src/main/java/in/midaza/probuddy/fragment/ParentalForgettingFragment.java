/*
 * Shows the bullet points of the "Context Dependent Forgetting" topic in a RecyclerView list.
 * After the activity is created, the fragment attaches a FamilySourceAdapter over items.
 * loadTitles then shows a progress dialog and requests the titles for one service and topic with a
 * Volley GET. From the response it takes the entry with topic id "11" and the matching title. That
 * entry's favourite flag and count go to the host through SelectionListener, its id is saved as
 * "titleId" in the "userDetails" preferences, and its contents fill the list. Destroying the view
 * cancels a pending request and closes the dialog.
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

public class ParentalForgettingFragment extends Fragment {


    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The adapter reads this same list, and each response clears and refills it in place.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    SharedPreferences prefs;
    long groupId;
    /**
     * Assigned in onAttach by casting the host context, so a host that does not implement
     * SelectionListener causes a ClassCastException.
     */
    public SelectionListener callback;

    /**
     * Static, so every instance shares it. It holds the favourite flag of the last matched title.
     */
    public static boolean isFavourite = false;
    public static int favouriteCount = 0;
    private ProgressDialog progressDialog;
    /**
     * Stored so onDestroyView can cancel a request that has not completed.
     */
    private StringRequest titleRequest;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the request is cancelled, Volley skips delivery, so neither listener touches the
        // torn-down view.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Read here so that prefs is ready when loadTitles runs from onActivityCreated.
        prefs = getActivity().getSharedPreferences("userDetails", 0);
        groupId = prefs.getLong("groupId", -1);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // Runs only after the adapter is set, since the response handler calls
        // notifyDataSetChanged on it.
        loadTitles();

    }

    private void loadTitles() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // The field copy lets onDestroyView dismiss the dialog, while the callbacks use the final
        // local.
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        // The dialog cannot be closed by touching outside it. The success, parse-error and
        // network-error handlers each dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The service and topic ids choose which titles the server returns. The user id defaults
        // to -1.
        String url = "http://api.server.example:8080/myprobuddy/get/all/myboostup/titles?service_id=2"
                + "&topic_id=11&user_id=" + prefs.getLong("userId", -1);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Cleared before parsing, so a response that fails to parse shows an empty or
                // partial list, not the old rows.
                if (items != null) {
                    items.clear();
                }

                try {
                    MessageUtil.logError("family parental response", response);
                    JSONArray responseArray = new JSONArray(response);
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject obj = responseArray.getJSONObject(i);
                        String boostUpId = obj.getString("boostup_topic_id");

                        // An entry is kept only when its topic id is "11" and its title matches
                        // case-insensitively. With several matches, every match appends bullets,
                        // and the last match's favourite data and id remain.
                        if(boostUpId.equals("11")) {
                            if (obj.getString("title").equalsIgnoreCase("Context Dependent Forgetting")) {

                                String subtitles = obj.getString("contents");
                                isFavourite = obj.getBoolean("is_favourite");
                                favouriteCount = obj.getInt("favourite_count");
                                // Sent before the contents are parsed, so the host is updated even
                                // when the bullets fail to parse.
                                callback.onSelectionChanged(isFavourite, favouriteCount, 1);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("titleId", obj.getString("id"));
                                // commit writes synchronously, storing the matched title's id for
                                // later use.
                                editor.commit();

                                // An empty string or the literal text "null" means the title has
                                // no bullets, and the list stays empty.
                                if(!subtitles.equalsIgnoreCase("") && !subtitles.equalsIgnoreCase("null")) {

                                    JSONArray subtitleArray = new JSONArray(subtitles);

                                    for (int j = 0; j < subtitleArray.length(); j++) {
                                        //Bullets
                                        TreeNode node = new TreeNode();
                                        JSONObject bulletObject = subtitleArray.getJSONObject(j);
                                        node.setName(bulletObject.getString("text1"));
                                        node.setTitle(bulletObject.getString("text2"));
                                        node.setUrl(bulletObject.getString("bold_text1"));
                                        node.setTag(bulletObject.getString("bold_text2"));
                                        // Only url may be absent, giving an empty description. A
                                        // missing text or bold_text key throws and stops the loop.
                                        node.setDescription(bulletObject.has("url") ? bulletObject.getString("url") : "");
                                        items.add(node);

                                    }
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // Any rows parsed before the error remain in the list and are shown.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped when the fragment has already been detached from its
                // activity.
                if (getActivity() != null) Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        titleRequest = strReq;
        AppController.getInstance().addToRequestQueue(strReq);

    }
}

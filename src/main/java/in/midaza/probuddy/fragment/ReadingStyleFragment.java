/*
 * Fetches the titles of one topic and lists the entry titled "Reading Style". A Volley GET brings
 * every title of topic 19 for the stored user, and the handler keeps the entry whose
 * boostup_topic_id is "19" and whose title matches ignoring case. It sends that entry's favourite
 * state to the host through SelectionListener, saves its id under "titleId" in the "userDetails"
 * preferences, and turns its "contents" into TreeNode rows for FamilySourceAdapter. The lifecycle
 * sets the order: listener in onAttach, prefs in onCreateView, adapter and load in
 * onActivityCreated, and cancel in onDestroyView.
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

public class ReadingStyleFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * This list is shared by reference with the adapter, so it must be updated in place rather
     * than reassigned.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private FamilySourceAdapter adapter;
    SharedPreferences prefs;
    long groupId;

    /**
     * These static fields hold the favourite state of the last matched entry and are shared by
     * every instance of this class.
     */
    public static boolean isFavourite;
    public static int favouriteCount;

    private SelectionListener listener;
    /**
     * Kept beside the local dialog so onDestroyView can close it if the view goes away mid-load.
     */
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    private void loadTitles() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        progressDialog = dialog;
        dialog.setMessage("Loading ...");
        // An outside touch cannot close the dialog; only a callback or onDestroyView does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String url = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=3&topic_id=19&user_id="+ prefs.getLong("userId", -1l);

        StringRequest jsonArrReq = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Emptying the list before parsing keeps a second response from
                        // duplicating the rows.
                        if (items != null) {
                            items.clear();
                        }
                        try {

                            MessageUtil.logError("family parental response", response);

                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject titleObject = jsonArray.getJSONObject(i);

                                // Both tests must pass, and the title test ignores case, so
                                // "reading style" also matches.
                                if(titleObject.getString("boostup_topic_id").equals("19") && titleObject.getString("title").equalsIgnoreCase("Reading Style")) {
                                    String content = titleObject.getString("contents");

                                    // getBoolean and getInt also accept strings such as "true" or
                                    // "3"; a missing key throws and jumps to the catch, skipping
                                    // the rest.
                                    isFavourite = titleObject.getBoolean("is_favourite");
                                    favouriteCount = titleObject.getInt("favourite_count");
                                    // The third argument passed here is 1. The call runs before
                                    // contents is parsed, so the host is told even when no rows
                                    // follow.
                                    listener.onSelectionChanged(isFavourite,favouriteCount,1);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("titleId",titleObject.getString("id"));
                                    editor.commit();

                                    if (!content.equalsIgnoreCase("") && !content.equalsIgnoreCase("null")) {
                                        // contents is a string that itself holds a JSON array, so
                                        // it is parsed a second time. For example,
                                        // [{"text1":"A","text2":"B","bold_text1":"C","bold_text2":"D"}]
                                        // yields one node with name A, title B, url C, tag D and
                                        // description "".
                                        JSONArray familySourceArray = new JSONArray(content);
                                        for (int j = 0; j < familySourceArray.length(); j++) {
                                            TreeNode node = new TreeNode();
                                            JSONObject jsonObject = familySourceArray.getJSONObject(j);
                                            node.setName(jsonObject.getString("text1"));
                                            node.setTitle(jsonObject.getString("text2"));
                                            node.setUrl(jsonObject.getString("bold_text1"));
                                            node.setTag(jsonObject.getString("bold_text2"));
                                            node.setDescription(jsonObject.has("url") ? jsonObject.getString("url") : "");

                                            items.add(node);
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();

                        } catch (JSONException e) {
                            // A parse error still refreshes the list with whatever rows were added
                            // before it, and still closes the dialog.
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity is null once the fragment is detached; the toast is skipped then,
                // but the dialog is still closed.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        // The request is stored before it is queued, so onDestroyView can cancel it from this
        // point on.
        titleRequest = jsonArrReq;
        AppController.getInstance().addToRequestQueue(jsonArrReq);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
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
        listener = (SelectionListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);


        prefs = getActivity().getSharedPreferences("userDetails",Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId",-1l);
        return rootView;
    }

}

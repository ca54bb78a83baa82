/*
 * Loads a titles list from the endpoint with service_id=2 and topic_id=11 and lists the contents
 * of the entry whose boostup_topic_id is "11" and whose title is "Interference". onActivityCreated
 * sets up the RecyclerView and adapter first and only then calls loadTitles. loadTitles creates
 * the progress dialog and stores it in a field so that onDestroyView can close it. The response
 * handler rebuilds items, informs the host SelectionListener, saves "titleId" and notifies the
 * adapter; the error handler shows a toast.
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

public class InterferenceTipsFragment extends Fragment {
    /**
     * Assigned in onAttach; the response handler calls it for each matching entry.
     */
    public SelectionListener listener;
    SharedPreferences preferences;
    long groupId;
    private FamilySourceAdapter adapter;
    /**
     * These are static, so all instances of this class share them; the last matching entry parsed
     * sets them.
     */
    public static boolean isFavourite;
    public static int favouriteCount;
    /**
     * The adapter holds this same list, and the response handler changes it in place.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Set in loadTitles, so onDestroyView sees the dialog from the most recent call.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroyView can cancel the request before it is delivered.
     */
    private StringRequest titleRequest;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        
        
        preferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The preferences are opened here because loadTitles, called later from onActivityCreated,
        // reads userId from them and writes titleId to them.
        groupId = preferences.getLong("groupId", -1);
        return view;
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling means Volley calls neither listener, so nothing touches items, adapter or the
        // dialog after the view is torn down.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SelectionListener, or the fragment fails to attach with
        // ClassCastException.
        listener = (SelectionListener) context;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        // The adapter is attached before loadTitles, so adapter is already set when the response
        // callback calls it.
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        
        loadTitles();
    }
    
    private void loadTitles() {
        // The callbacks capture this local, while the field copy lets onDestroyView dismiss the
        // same dialog.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // A missing userId becomes -1 in the query string.
        long userId = preferences.getLong("userId", -1);
        String url = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=2&topic_id=11&user_id="
                + userId;
        
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        
                        if (items != null) {
                            // Clearing first means a response replaces the list instead of
                            // appending to it.
                            items.clear();
                        }
                        try {
                            MessageUtil.logError("family parental response", response);
                            JSONArray rootJsonArray = new JSONArray(response);
                            for (int k = 0; k < rootJsonArray.length(); k++) {
                                JSONObject rootJsonObj = rootJsonArray.getJSONObject(k);
                                
                                // The topic id must equal "11" exactly, while the title check
                                // ignores case, so "interference" also matches. Several matches
                                // append their rows together, and titleId ends up as the last
                                // one's id.
                                if (rootJsonObj.getString("boostup_topic_id").equals("11")
                                        && rootJsonObj.getString("title").equalsIgnoreCase("Interference")) {
                                    String children = rootJsonObj.getString("contents");
                                    isFavourite = rootJsonObj.getBoolean("is_favourite");
                                    favouriteCount = rootJsonObj.getInt("favourite_count");
                                    // The flag, the count and 1 are passed before contents is
                                    // parsed, so the host is told even when the entry has no rows.
                                    listener.onSelectionChanged(isFavourite, favouriteCount, 1);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("titleId", rootJsonObj.getString("id"));
                                    // commit is synchronous, so titleId is written before parsing
                                    // continues.
                                    editor.commit();
                                    // "" or "null" contents add no rows; otherwise each object in
                                    // the contents array becomes one TreeNode.
                                    if (!children.equalsIgnoreCase("") && !children.equalsIgnoreCase("null")) {
                                        JSONArray jsonArray = new JSONArray(children);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            TreeNode treeNode = new TreeNode();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // The fields are filled as written: text1 to name,
                                            // text2 to title, bold_text1 to url, bold_text2 to
                                            // tag, and url, if present, to description. If one of
                                            // the first four keys is missing, parsing jumps to the
                                            // catch.
                                            treeNode.setName(jsonObject.getString("text1"));
                                            treeNode.setTitle(jsonObject.getString("text2"));
                                            treeNode.setUrl(jsonObject.getString("bold_text1"));
                                            treeNode.setTag(jsonObject.getString("bold_text2"));
                                            treeNode.setDescription(jsonObject.has("url") ? jsonObject.getString("url") : "");
                                            items.add(treeNode);
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            // Any rows parsed before the failure remain visible after this notify.
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the toast once the fragment is detached, but the dialog is dismissed
                // regardless.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        titleRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    
}

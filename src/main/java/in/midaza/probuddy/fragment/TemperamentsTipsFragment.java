/*
 * Fetches the titles list and renders the contents of the "Tips - Temperaments" entry as a list of
 * TreeNode rows. onCreateView binds the RecyclerView and loads "userDetails". onActivityCreated
 * opens a progress dialog, calls loadTitles and then attaches a FamilySourceAdapter over items.
 * The response handler refills items, passes the favourite flag and count to the host
 * SelectionListener, persists the entry id as "titleId" and notifies the adapter. onDestroyView
 * cancels the outstanding request and closes the dialog.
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

public class TemperamentsTipsFragment extends Fragment {
    /**
     * Obtained from the host in onAttach and called when a matching entry is found.
     */
    private SelectionListener listener;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    long groupId;
    private FamilySourceAdapter adapter;
    /**
     * Static, so every instance of this class shares them; the last matching entry parsed sets
     * them.
     */
    public static boolean isFavourite;
    public static int favouriteCount;
    /**
     * This same list backs the adapter, so it is changed in place and the adapter is then
     * notified.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    
    private RecyclerView recyclerView;
    /**
     * Stored so that a request still pending can be cancelled in onDestroyView.
     */
    private StringRequest titleRequest;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        preferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The preferences opened here are reused in loadTitles for userId and titleId.
        groupId = preferences.getLong("groupId", -1);
        return view;
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Volley calls no listener on a cancelled request, so nothing runs against a view that has
        // been torn down; dismissing keeps the dialog from outliving the view.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with ClassCastException unless the host implements SelectionListener.
        listener = (SelectionListener) context;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The request is sent before adapter is assigned, and the response callback calls adapter,
        // so it must be delivered only after this method completes.
        loadTitles();
        adapter = new FamilySourceAdapter(getActivity(), items);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    
    private void loadTitles() {
        // If no userId is stored, -1 is sent.
        long userId = preferences.getLong("userId", -1);
        String url = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=1&topic_id=4&user_id=" + userId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (items != null) {
                            // Emptying first means each response replaces the list instead of
                            // adding to it.
                            items.clear();
                        }
                        try {
                            MessageUtil.logError("response", response);
                            JSONArray rootJsonArray = new JSONArray(response);
                            for (int k = 0; k < rootJsonArray.length(); k++) {
                                JSONObject rootJsonObj = rootJsonArray.getJSONObject(k);
                                
                                // Both comparisons are exact: boostup_topic_id "4" and the title
                                // "Tips - Temperaments". When several entries match, their rows
                                // are appended and titleId keeps the last id.
                                if (rootJsonObj.getString("boostup_topic_id").equals("4") && rootJsonObj.getString("title").equals("Tips - Temperaments")) {
                                    String children = rootJsonObj.getString("contents");
                                    isFavourite = rootJsonObj.getBoolean("is_favourite");
                                    favouriteCount = rootJsonObj.getInt("favourite_count");
                                    // The flag, the count and 1 are passed before contents is
                                    // parsed, so the host is updated even if no rows follow.
                                    listener.onSelectionChanged(isFavourite, favouriteCount, 1);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("titleId", rootJsonObj.getString("id"));
                                    editor.commit();
                                    // Skips contents of "" or "null" (any case); an array with N
                                    // objects adds N rows, in order.
                                    if (!children.equalsIgnoreCase("") && !children.equalsIgnoreCase("null")) {
                                        JSONArray jsonArray = new JSONArray(children);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            TreeNode treeNode = new TreeNode();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // The fields are filled as named in the code: text1 to
                                            // name, text2 to title, bold_text1 to url, bold_text2
                                            // to tag, and an optional url to description.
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
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Rows parsed before a malformed element stay in the list and are
                            // shown, and the dialog closes.
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped when no activity is attached; the dialog is dismissed
                // either way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        titleRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
        
    }
    
}

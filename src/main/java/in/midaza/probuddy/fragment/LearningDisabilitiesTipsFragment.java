/*
 * Requests the titles list and displays the rows of the entry titled "Undetected Learning
 * Disabilities" in a vertical RecyclerView. After onCreateView has bound the view and loaded
 * "userDetails", onActivityCreated shows a progress dialog, calls loadTitles and attaches the
 * adapter over items. On success the handler rebuilds items, passes the favourite state to the
 * host SelectionListener with 0 as the third argument, stores the entry id as "titleId" and
 * refreshes the list. onDestroyView cancels the request and dismisses the dialog.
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

public class LearningDisabilitiesTipsFragment extends Fragment {
    /**
     * The host activity, cast in onAttach and called from the response handler.
     */
    private SelectionListener listener;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    long groupId;
    private FamilySourceAdapter adapter;
    /**
     * These are static, so they hold the values from the last matching entry parsed by any
     * instance of this class.
     */
    public static boolean isFavourite;
    public static int favouriteCount;
    /**
     * The adapter receives this list itself, so clearing or adding to it here changes what the
     * adapter shows once it is notified.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    
    private RecyclerView recyclerView;
    /**
     * Retained so that onDestroyView can cancel the request.
     */
    private StringRequest titleRequest;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        
        preferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // These preferences also supply userId for the URL and store titleId after a response.
        groupId = preferences.getLong("groupId", -1);
        return view;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled request gets no callbacks from Volley, which keeps them from touching the
        // adapter and dialog once the view is gone.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ClassCastException is thrown here if the host activity does not implement
        // SelectionListener.
        listener = (SelectionListener) context;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The request is sent before the adapter is set, and onResponse dereferences adapter, so
        // this relies on the response arriving after this method returns.
        loadTitles();
        
        adapter = new FamilySourceAdapter(getActivity(), items);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        
    }
    
    private void loadTitles() {
        // Absent a stored userId, the request is sent with user_id=-1.
        long userId = preferences.getLong("userId", -1);
        String url = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=1&topic_id=4&user_id=" + userId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (items != null) {
                            // Each response first empties the list so that rows are not
                            // duplicated.
                            items.clear();
                        }
                        try {
                            MessageUtil.logError("response", response);
                            JSONArray rootJsonArray = new JSONArray(response);
                            for (int k = 0; k < rootJsonArray.length(); k++) {
                                JSONObject rootJsonObj = rootJsonArray.getJSONObject(k);
                                
                                // The topic id must be "4" and the title must equal "Undetected
                                // Learning Disabilities" exactly, including case. Each extra match
                                // appends more rows and overwrites titleId.
                                if (rootJsonObj.getString("boostup_topic_id").equals("4") && rootJsonObj.getString("title").equals("Undetected Learning Disabilities")) {
                                    String children = rootJsonObj.getString("contents");
                                    isFavourite = rootJsonObj.getBoolean("is_favourite");
                                    favouriteCount = rootJsonObj.getInt("favourite_count");
                                    // The third argument passed here is 0. The call happens before
                                    // contents is parsed, so the host is updated even when the
                                    // entry has no rows.
                                    listener.onSelectionChanged(isFavourite, favouriteCount, 0);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("titleId", rootJsonObj.getString("id"));
                                    // commit stores titleId synchronously before parsing
                                    // continues.
                                    editor.commit();
                                    // Contents equal to "" or "null" in any case are skipped; for
                                    // example, an array of two objects yields two rows.
                                    if (!children.equalsIgnoreCase("") && !children.equalsIgnoreCase("null")) {
                                        JSONArray jsonArray = new JSONArray(children);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            TreeNode treeNode = new TreeNode();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // The mapping is exactly as written: text1 to name,
                                            // text2 to title, bold_text1 to url, bold_text2 to
                                            // tag, and url to description, defaulting to "".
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
                            // If parsing fails partway, the rows added so far are still displayed
                            // and the dialog is closed.
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A detached fragment gets no toast, but the dialog is still dismissed.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        titleRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
        
    }
    
}

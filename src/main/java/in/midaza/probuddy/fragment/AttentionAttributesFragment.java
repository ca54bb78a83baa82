/*
 * Fetches the list of titles for one topic from the server, keeps only the entry whose topic id
 * and title match, and shows that entry's content rows in a vertical list. onAttach stores the
 * host as the listener, and onCreateView finds the list and opens the preferences.
 * onActivityCreated attaches the adapter and then calls loadTips to send the request. The response
 * handler refills the tips list, publishes favourite state through static fields and the listener,
 * saves the title id, and closes the progress dialog. onDestroyView cancels a request that is
 * still pending.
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

public class AttentionAttributesFragment extends Fragment {

    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * loadTips clears and refills this same instance and then notifies the adapter, rather than
     * assigning a new list.
     */
    private ArrayList<TreeNode> tips = new ArrayList<>();

    /**
     * Opened in onCreateView and used by loadTips. This works because onCreateView runs before
     * onActivityCreated, which is where loadTips is called.
     */
    SharedPreferences prefs;
    long groupId;

    /**
     * These fields are static, so every instance of this class shares the last matched entry's
     * flag and count until the next response overwrites them.
     */
    public static boolean isFavourite;
    public static int favouriteCount;

    public SelectionListener callback;
    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroyView can cancel the request if the view is destroyed before the
     * response arrives.
     */
    private StringRequest titleRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        // A missing groupId or userId falls back to -1. With no saved userId, the request URL ends
        // in user_id=-1.
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId",-1);

        return view;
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
        // Throws ClassCastException unless the host activity implements SelectionListener.
        callback = (SelectionListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached before loadTips runs, so the empty list is shown first and the
        // rows appear when the response notifies the adapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new FamilySourceAdapter(getActivity(), tips);
        recyclerView.setAdapter(adapter);

        loadTips();
    }

    private void loadTips() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Also stored in the field so that onDestroyView can dismiss it. The callbacks below close
        // it through this local reference.
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        // A touch outside the dialog does not close it, so it stays up until a response, a parse
        // failure or a network error dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The topic_id sent here must match the boostup_topic_id compared in onResponse. Otherwise
        // no entry passes the filter and the list stays empty.
        String requestURL = "http://prod.api-host.example:8080/myprobuddy/get/all/myboostup/titles?service_id=2&topic_id=7&user_id="+
                prefs.getLong("userId",-1);

        StringRequest request = new StringRequest(Request.Method.GET, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared before parsing, so a repeated load replaces the rows instead
                // of adding to them.
                if(tips != null) {
                    tips.clear();
                }

                try {
                    MessageUtil.logError("family parental response",response);
                    JSONArray jsonArray = new JSONArray(response);

                    for(int i=0; i<jsonArray.length(); i++) {
                        // getString turns a numeric boostup_topic_id into text, so both 7 and "7"
                        // match, and the title is compared ignoring case. If two elements match,
                        // each one notifies the listener, overwrites titleId and appends its rows,
                        // so the state of the last match wins.
                        JSONObject tip = jsonArray.getJSONObject(i);
                        // only the entry of this topic with this title is shown
                        if(tip.getString("boostup_topic_id").equals("7") &&
                                tip.getString("title").equalsIgnoreCase("Attention - Attributes")) {

                            // contents holds a JSON array encoded as a string. getString turns a
                            // JSON null into the text "null", which is why that text is checked
                            // alongside the empty string.
                            String content = tip.getString("contents");
                            isFavourite = tip.getBoolean("is_favourite");
                            favouriteCount = tip.getInt("favourite_count");

                            // The host is told before the contents are parsed, so it still
                            // receives the favourite state even if parsing fails later.
                            callback.onSelectionChanged(isFavourite,favouriteCount,1);

                            SharedPreferences.Editor editor = prefs.edit();
                            // commit writes synchronously. The other tip fragments write the same
                            // titleId key, so it holds the id from whichever load matched last.
                            editor.putString("titleId",tip.getString("id"));
                            editor.commit();

                            if(!content.equalsIgnoreCase("") && !content.equalsIgnoreCase("null")) {
                                // Parsing a malformed contents string throws JSONException and
                                // jumps to the catch.
                                JSONArray jsonArray1 = new JSONArray(content);
                                for(int k=0; k<jsonArray1.length(); k++) {
                                    TreeNode treeNode = new TreeNode();
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(k);

                                    // text1, text2, bold_text1 and bold_text2 are required, and a
                                    // missing key aborts the parse through the catch. Only url is
                                    // optional; it becomes the description, or an empty string
                                    // when absent.
                                    treeNode.setName(jsonObject1.getString("text1"));
                                    treeNode.setTitle(jsonObject1.getString("text2"));
                                    treeNode.setUrl(jsonObject1.getString("bold_text1"));
                                    treeNode.setTag(jsonObject1.getString("bold_text2"));
                                    if(jsonObject1.has("url"))
                                        treeNode.setDescription(jsonObject1.getString("url"));
                                    else
                                        treeNode.setDescription("");

                                    tips.add(treeNode);
                                }
                            }
                        }
                    }

                    // A single notification after the loop redraws all the rows at once.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // The adapter is still notified so that the cleared list, plus any rows added
                    // before the error, are shown, and the dialog does not stay open.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity() is null once the fragment is detached, so the toast is skipped in
                // that case. The dialog is dismissed either way.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        // Saved before queueing so that onDestroyView can cancel the request at any point after
        // loadTips returns.
        titleRequest = request;
        AppController.getInstance().addToRequestQueue(request);
    }

}

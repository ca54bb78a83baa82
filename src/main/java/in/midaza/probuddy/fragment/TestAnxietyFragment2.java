/*
 * Loads the "Test Anxiety" entry for service 4, topic 21 and shows its content rows in a
 * RecyclerView. onCreateView reads the "userDetails" preferences, and onActivityCreated binds
 * FamilySourceAdapter to the items list and then calls loadTitles. On a response the listener
 * rebuilds items, records the favourite state in static fields, reports it to the host's
 * SelectionListener with 1 as the third argument and stores the title id. onDestroyView cancels
 * the request and dismisses the dialog so neither outlives the view.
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

public class TestAnxietyFragment2 extends Fragment {

    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * Handed to the adapter by reference; the listener mutates it in place, so it must stay the
     * same list object.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    long groupId;
    SharedPreferences prefs;
    /**
     * Static, so it is shared by every instance of this class and holds the last matched entry's
     * flag until another response overwrites it.
     */
    public static boolean isFavourite;
    public static int favouriteCount;

    public SelectionListener callback;
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroyView can cancel a request that has not finished yet.
     */
    private StringRequest titleRequest;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once cancelled, Volley does not deliver the response, so the listeners cannot touch the
        // destroyed view.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast requires the host activity to implement SelectionListener; otherwise attach
        // throws ClassCastException.
        callback = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Mode 0 is Context.MODE_PRIVATE; "titleId" is later written back to the same file.
        prefs = getActivity().getSharedPreferences("userDetails", 0);
        groupId = prefs.getLong("groupId", -1);
        return view;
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
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // The field copy lets onDestroyView reach the dialog; the listeners close it through the
        // final local.
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // user_id is -1 when preferences have no "userId".
        String serviceUrl = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=4&topic_id=21&user_id="+ prefs.getLong("userId", -1);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, serviceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Clearing first means each response replaces the previous rows rather than adding
                // to them.
                if(items!= null){
                    items.clear();
                }
                try {
                    MessageUtil.logError("family parental response", response);
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString returns the id as text, so 21 and "21" both match; the title
                        // must be "Test Anxiety", compared ignoring case.
                        if(jsonObject.getString("boostup_topic_id").equals("21") &&
                                jsonObject.getString("title").equalsIgnoreCase("Test Anxiety")){
                            String contents = jsonObject.getString("contents");
                            isFavourite = jsonObject.getBoolean("is_favourite");
                            favouriteCount = jsonObject.getInt("favourite_count");
                            // The third argument here is 1, while the other topic fragments pass
                            // 0; it runs once per matching entry.
                            callback.onSelectionChanged(isFavourite, favouriteCount, 1);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("titleId", jsonObject.getString("id"));
                            // commit writes synchronously, so "titleId" is saved before the
                            // content rows are built.
                            editor.commit();
                            // "contents" holds a JSON array encoded as a string
                            if(!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")){
                                // The contents string is decoded as its own JSON array, and each
                                // element becomes one TreeNode; a JSON null reads as "null" and is
                                // skipped above.
                                JSONArray jsonArrayContent = new JSONArray(contents);
                                for(int j=0; j<jsonArrayContent.length(); j++){
                                    TreeNode treeNode = new TreeNode();
                                    // jsonObject now points at a content element; the outer loop
                                    // reads its entry fresh by index, so the reuse does not
                                    // disturb it.
                                    jsonObject = jsonArrayContent.getJSONObject(j);
                                    treeNode.setName(jsonObject.getString("text1"));
                                    treeNode.setTitle(jsonObject.getString("text2"));
                                    treeNode.setUrl(jsonObject.getString("bold_text1"));
                                    treeNode.setTag(jsonObject.getString("bold_text2"));
                                    // "url" may be absent and then yields an empty description;
                                    // the remaining four keys must exist or parsing throws.
                                    treeNode.setDescription(jsonObject.has("url")?jsonObject.getString("url"):"");
                                    items.add(treeNode);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }catch (JSONException e){
                    // Parsing stops at the first bad value or missing key; rows already added
                    // remain visible and the dialog closes.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped after detach, but the dialog is still dismissed.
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

/*
 * Loads one titled content block from a remote list of titles and shows its entries as rows in a
 * vertical list. onAttach takes the host activity as the selection listener, onCreateView reads
 * the stored preferences, and onActivityCreated attaches an adapter over the shared items list
 * before loadTitles issues a Volley GET. The response handler picks the entries whose topic id and
 * title match. For each one it reports the favourite state, saves the entry's id as titleId, and
 * expands its nested contents into TreeNode rows. onDestroyView cancels the request and closes the
 * loading dialog.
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
import org.json.JSONObject;

/**
 * The host must implement SelectionListener, or the cast in onAttach fails.
 */
public class BeforeTestFragment extends Fragment {
    private FamilySourceAdapter adapter;
    private RecyclerView recyclerView;

    SharedPreferences prefs;
    long groupId;

    /**
     * The adapter holds this same list, so the handler clears and refills it in place and then
     * notifies the adapter instead of assigning a new list.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    /**
     * Static, so the favourite flag and count from the latest match are shared at class level, not
     * kept per instance.
     */
    public static boolean isFavourite;
    public static int favouriteCount;

    public SelectionListener callback;
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        // prefs must exist before loadTitles runs and before its handler stores titleId. That
        // holds because onActivityCreated follows onCreateView.
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId", -1);
        return v;
    }

    /**
     * Both listeners call adapter.notifyDataSetChanged, so this must only run after
     * onActivityCreated has built the adapter.
     */
    private void loadTitles() {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        progressDialog = pDialog;
        pDialog.setMessage("Loading ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // userId is read from the preferences and defaults to -1 when absent, so the query can end
        // in user_id=-1.
        String uri = "http://api.host.example:8080/myprobuddy/get/all/myboostup/titles?service_id=4&topic_id=23&user_id="+prefs.getLong("userId",-1);
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET,uri,new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Emptying the list first stops a repeated response from duplicating rows
                        // already displayed.
                        if(items!=null)
                        items.clear();
                        String text1, text2, boldText1, boldText2,url,contents;
                        try {
                            MessageUtil.logError("family parental response",response);
                            JSONArray jObject = new JSONArray(response);
                            JSONObject subTitleObject;
                            TreeNode treeNode;
                            for (int i = 0; i < jObject.length(); i++) {
                                subTitleObject=jObject.getJSONObject(i);
                                // The topic id must equal the string "23" exactly, while the title
                                // is matched ignoring case, so "before the test" also qualifies. A
                                // missing key on any entry throws and stops the parse.
                                if(subTitleObject.getString("boostup_topic_id").equals("23") && subTitleObject.getString("title").equalsIgnoreCase("Before the Test")) {
                                    contents = subTitleObject.getString("contents");
                                    isFavourite = subTitleObject.getBoolean("is_favourite");
                                    favouriteCount = subTitleObject.getInt("favourite_count");
                                    // Runs once per matching entry, so two matches call the
                                    // listener twice and the second match's values remain in the
                                    // static fields.
                                    callback.onSelectionChanged(isFavourite,favouriteCount,0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("titleId", subTitleObject.getString("id"));
                                    editor.commit();
                                    // contents is a JSON array stored as a string. An empty string
                                    // or the text "null" in any case produces no rows, though
                                    // favourites and titleId were already updated above.
                                    if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {
                                        JSONArray titleArray = new JSONArray(contents);
                                        JSONObject titleObject;
                                        // For example, a contents array of three objects adds
                                        // three TreeNode rows in array order, after rows from any
                                        // earlier match.
                                        for (int j = 0; j < titleArray.length(); j++) {
                                            treeNode = new TreeNode();
                                            titleObject = titleArray.getJSONObject(j);
                                            text1 = titleObject.getString("text1");
                                            text2 = titleObject.getString("text2");
                                            boldText1 = titleObject.getString("bold_text1");
                                            boldText2 = titleObject.getString("bold_text2");
                                            // url may be absent and then becomes "", while the
                                            // four text keys are mandatory and throw if missing.
                                            url = titleObject.has("url") ? titleObject.getString("url") : "";
                                            treeNode.setName(text1);
                                            treeNode.setTitle(text2);
                                            treeNode.setUrl(boldText1);
                                            treeNode.setTag(boldText2);
                                            treeNode.setDescription(url);
                                            items.add(treeNode);
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                        } catch (org.json.JSONException e) {
                            // Rows parsed before the error remain and are displayed, and the
                            // dialog is closed so the screen does not stay blocked.
                            adapter.notifyDataSetChanged();
                            pDialog.dismiss();
                            MessageUtil.logError("error",e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // getActivity returns null after detach, so the toast is skipped then, but
                        // the dialog is still dismissed.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                    }
                });
        // Saved before queuing so onDestroyView can cancel a request still in flight.
        titleRequest = jsObjRequest;
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops Volley from delivering a response after the view and adapter are torn
        // down. Dismissing keeps the dialog from outliving the screen it was shown over.
        super.onDestroyView();
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context is not a SelectionListener.
        callback = (SelectionListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        loadTitles();
    }
}

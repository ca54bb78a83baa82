/*
 * Shows one page of tips in a list. It requests a title list for a fixed service and topic, picks
 * the entry whose topic id and title match this page, and maps that entry's content rows to
 * TreeNode items in a RecyclerView. The order of lifecycle calls matters. onAttach captures the
 * host as a SelectionListener, onCreateView binds the RecyclerView and opens the userDetails
 * preferences, and onActivityCreated sets up the adapter and calls loadTitles, which relies on
 * both. The matched entry's favourite state goes to the listener and to static fields, and its id
 * is saved as titleId. onDestroyView cancels any pending request and closes the progress dialog.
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

public class StudyEtiquettePart3Fragment extends Fragment {

    SharedPreferences prefs;

    /**
     * Static, so all instances of this class see the latest favourite state, and it can be read
     * without a fragment reference; each matching entry rewrites it.
     */
    public static boolean isFavourite;
    public static int favouriteCount;
    long groupId;
    /**
     * Assigned in onAttach and invoked for each matching entry, passing 1 as the third argument.
     */
    public SelectionListener favouriteListener;

    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The adapter shares this list instance, so the rows change on screen by clearing and
     * refilling it, then calling notifyDataSetChanged.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Kept for onDestroyView, which cancels the request if it has not completed.
     */
    private StringRequest titleRequest;

    /**
     * Uses prefs and, through its callbacks, adapter, so it must run once both are set;
     * onActivityCreated is the only caller.
     */
    private void loadTitles() {
        final ProgressDialog ringProgressDialog = new ProgressDialog(getActivity());
        progressDialog = ringProgressDialog;
        ringProgressDialog.setMessage("Loading ...");
        ringProgressDialog.setCanceledOnTouchOutside(false);
        ringProgressDialog.show();


        // With no stored userId the query carries user_id=-1; a stored 42 produces user_id=42.
        String titleUrl = "http://server.example:8080/myprobuddy/get/all/myboostup/titles?service_id=2&topic_id=6&user_id="+prefs.getLong("userId",-1);

        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, titleUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String object) {
                        // Cleared first so a reload replaces the rows instead of duplicating them.
                        if (items != null)
                            items.clear();
                        try {
                            MessageUtil.logError("family parental response", object);
                            JSONArray titleArray = new JSONArray(object);
                            for (int i=0;i<titleArray.length();i++){
                                JSONObject titleJson = titleArray.getJSONObject(i);
                                // only the entry for this topic and page is shown
                                if (titleJson.getString("boostup_topic_id").equals("6")){
                                    // Both tests must pass, so other topics and pages in the
                                    // response are skipped. If none match, the list stays empty
                                    // and the listener is not called. If several match, their rows
                                    // accumulate and the last one's favourite state and id are the
                                    // ones kept.
                                    if (titleJson.getString("title").equalsIgnoreCase("Study Etiquette (3/3)")){
                                        String contentString = titleJson.getString("contents");
                                        isFavourite = titleJson.getBoolean("is_favourite");
                                        favouriteCount = titleJson.getInt("favourite_count");
                                        favouriteListener.onSelectionChanged(isFavourite, favouriteCount,1);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // The other page fragments write this same userDetails
                                        // key, so it ends up with the id of the page loaded last;
                                        // commit writes synchronously.
                                        editor.putString("titleId",titleJson.getString("id"));
                                        editor.commit();
                                        // contents is a string holding a JSON array and is parsed
                                        // a second time; an empty string or the literal null
                                        // produces no rows.
                                        if (!contentString.equalsIgnoreCase("") && !contentString.equalsIgnoreCase("null")){
                                            JSONArray contentArray = new JSONArray(contentString);
                                            for (int j=0;j<contentArray.length();j++){
                                                TreeNode items1 = new TreeNode();
                                                JSONObject contentJson = contentArray.getJSONObject(j);
                                                items1.setName(contentJson.getString("text1"));
                                                items1.setTitle(contentJson.getString("text2"));
                                                items1.setUrl(contentJson.getString("bold_text1"));
                                                items1.setTag(contentJson.getString("bold_text2"));
                                                // url may be missing from a row, but the other four
                                                // keys must be present, or JSONException ends
                                                // parsing.
                                                items1.setDescription(contentJson.has("url")?contentJson.getString("url") : "");
                                                items.add(items1);
                                            }
                                        }
                                    }
                                }

                            }
                            adapter.notifyDataSetChanged();
                            ringProgressDialog.dismiss();
                        } catch (JSONException e) {
                            // When parsing fails partway, rows added before the failure stay on
                            // screen, because the list is refreshed and the dialog closed in this
                            // branch too.
                            adapter.notifyDataSetChanged();
                            ringProgressDialog.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error may arrive after detachment, so the toast is shown only with a live
                // activity; the dialog is dismissed in either case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_LONG).show();
                }
                ringProgressDialog.dismiss();

            }
        });
        titleRequest = jsObjRequest;
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Needs recyclerView, which onCreateView sets before this callback runs.
        adapter = new FamilySourceAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);
        loadTitles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps Volley from delivering the response to callbacks that would touch a
        // view and adapter that no longer exist.
        if (titleRequest != null)
            titleRequest.cancel();
        // Dismissing here keeps the dialog from outliving the fragment's view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SelectionListener, or this cast throws
        // ClassCastException.
        favouriteListener = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_parental,null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Set here because loadTitles and the response handler read it after onActivityCreated.
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId",-1);
        return view;
    }
}

/*
 * Fetches a list of titles over HTTP with Volley once the host activity is created, picks the
 * record whose topic id is "11" and whose title is "Failure of Retrieval" ignoring case, and shows
 * the entries of its contents array in a RecyclerView. onAttach takes the host as the
 * SelectionListener. onCreateView finds the list view and opens the "userDetails" preferences.
 * onActivityCreated then builds the adapter and starts loadTitles, so loadTitles relies on both
 * earlier steps. The matched record's favourite flag and count go to class-wide fields and to the
 * listener, and its id is saved as "titleId".
 */
package in.midaza.probuddy.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * Fragment class to display the "Failure of Retrieval" contents
 *
 */
public class FailureOfRetrievalFragment extends Fragment {

    /**
     * Static, so it is shared by every instance of this class and readable from other classes; it
     * holds the value from the last matched record and stays false until one is parsed.
     */
    public static boolean isFavourite=false;
    public static int favouriteCount=0;
    SharedPreferences preferences;
    long groupId;
    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * Backing rows for the list; this class never reassigns it, only clears and refills it, so the
     * adapter built over it is notified rather than rebuilt.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    public SelectionListener callback;
    /**
     * Kept as a field so onDestroyView can close a dialog that is still showing; the callbacks use
     * the local copy instead.
     */
    private ProgressDialog progressDialog;
    /**
     * The last request queued, kept so onDestroyView can cancel it.
     */
    private StringRequest titleRequest;


    /**
     * Shows a progress dialog, then queues a GET whose callbacks fill items and close the dialog.
     * It must run after onCreateView, because it reads preferences.
     */
    private void loadTitles() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        // Touching outside the dialog does not close it; only the response or error callback does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // user_id comes from preferences and is -1 when no "userId" has been saved; the other
        // query values are fixed.
        String URL_TASK_GRID = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=2&topic_id=11&user_id="+preferences.getLong("userId",-1);;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL_TASK_GRID, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Clearing first means each response replaces the rows instead of adding to them.
                if (items != null) {
                    items.clear();
                }
                try {
                    MessageUtil.logError("family parental response", s);
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Both tests must hold. getString returns a number in its string form, so
                        // a topic id of 11 sent as a number still matches "11". The title match
                        // ignores case. A missing key throws JSONException, which ends the whole
                        // loop in the catch below.
                        if (jsonObject.getString("boostup_topic_id").equals("11") && jsonObject.getString("title").equalsIgnoreCase("Failure of Retrieval")) {

                            String contents = jsonObject.getString("contents");
                            // Each matching record overwrites these fields, the stored titleId and
                            // the listener's state, so with several matches the last one wins
                            // while the rows from all of them pile up in items.
                            FailureOfRetrievalFragment.isFavourite=jsonObject.getBoolean("is_favourite");
                            FailureOfRetrievalFragment.favouriteCount=jsonObject.getInt("favourite_count");
                            // The listener gets the favourite state before any rows are parsed;
                            // this fragment passes 1 as the third argument.
                            callback.onSelectionChanged(FailureOfRetrievalFragment.isFavourite,FailureOfRetrievalFragment.favouriteCount,1);
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("titleId",jsonObject.getString("id"));
                            // commit writes synchronously, so "titleId" is saved before contents
                            // is parsed.
                            editor.commit();
                            // An empty contents string or the literal "null" leaves this title
                            // with no rows, rather than failing to parse.
                            if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {

                                // contents holds a JSON array encoded as a string, so it is parsed
                                // a second time.
                                JSONArray jsonArray = new JSONArray(contents);

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    TreeNode family = new TreeNode();

                                    JSONObject act = jsonArray.getJSONObject(j);
                                    family.setName(act.getString("text1"));
                                    family.setTitle(act.getString("text2"));
                                    family.setUrl(act.getString("bold_text1"));
                                    family.setTag(act.getString("bold_text2"));
                                    // Keys map onto setters: text1 to name, text2 to title,
                                    // bold_text1 to url, bold_text2 to tag, and the optional url
                                    // key to description, which defaults to "". Example:
                                    // {"text1":"A","text2":"B","bold_text1":"C","bold_text2":"D"}
                                    // gives name A, title B, url C, tag D and description "".
                                    family.setDescription( act.has("url") ? act.getString("url") : "");

                                    items.add(family);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // then; the dialog is still dismissed.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        //adding the string request to request queue
        titleRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has set recyclerView and preferences. The adapter must exist
        // before loadTitles, because the response callback calls notifyDataSetChanged on it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        loadTitles();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps Volley from running the callbacks after the view is gone; the dialog is
        // dismissed only if it is still showing.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // SelectionListener.
        callback=(SelectionListener)context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The same private "userDetails" file that loadTitles reads userId from and writes titleId
        // to.
        preferences = getActivity().getSharedPreferences("userDetails", 0);
        groupId = preferences.getLong("groupId",-1);


        return view;
    }

}

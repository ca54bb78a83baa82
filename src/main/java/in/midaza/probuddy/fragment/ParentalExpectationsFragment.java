/*
 * Loads a list of titles with a Volley GET after the host activity is created, keeps the record
 * whose topic id is "2" and whose title is "Parental Expectations" ignoring case, and lists the
 * entries of its contents array in a RecyclerView. The lifecycle sets things up in order. onAttach
 * takes the host as the SelectionListener. onCreateView opens the "userDetails" preferences and
 * finds the list. onActivityCreated builds the adapter and calls loadTitles. The matched record's
 * favourite state is published through static fields and the listener, its id is stored as
 * "titleId", and onDestroyView cancels the request and closes the dialog.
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
 * Fragment class to display family parental expectations
 *
 */
public class ParentalExpectationsFragment extends Fragment {

    /**
     * Static, so it is shared by all instances and visible to other classes; it keeps the last
     * parsed value and is false before any response matches.
     */
    public static boolean isFavourite = false;
    public static int favouriteCount = 0;
    SharedPreferences preferences;
    long groupId;
    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The list the adapter is built from; it is cleared and refilled in place on each response and
     * never reassigned.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private SelectionListener selectionListener;
    /**
     * Held as a field only so onDestroyView can dismiss it; the callbacks close the local alias.
     */
    private ProgressDialog progressDialog;
    /**
     * The last queued request, which onDestroyView cancels.
     */
    private StringRequest titleRequest;


    /**
     * Opens a progress dialog, then queues the GET. The response or error callback closes the
     * dialog. preferences must already be set by onCreateView.
     */
    private void loadTitles() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        // Touches outside the dialog are ignored, so it stays up until a callback dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // userId defaults to -1 when it is absent from preferences; service_id and topic_id are
        // fixed for this screen.
        String URL_TASK_GRID = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=1&topic_id=2&user_id=" + preferences.getLong("userId", -1);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL_TASK_GRID, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Clearing before parsing makes a repeated response replace the rows rather than
                // duplicate them.
                if (items != null) {
                    items.clear();
                }
                try {
                    MessageUtil.logError("family parental response", s);
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Numeric ids come back from getString as strings, so 2 and "2" both
                        // match. The title compare ignores case. Any missing key throws
                        // JSONException, which ends the loop in the catch below.
                        if (jsonObject.getString("boostup_topic_id").equals("2") && jsonObject.getString("title").equalsIgnoreCase("Parental Expectations")) {

                            String contents = jsonObject.getString("contents");
                            // Every matching record overwrites these values and titleId, so the
                            // last match wins, while the rows of all matches are added to items.
                            ParentalExpectationsFragment.isFavourite = jsonObject.getBoolean("is_favourite");
                            ParentalExpectationsFragment.favouriteCount = jsonObject.getInt("favourite_count");
                            // The listener is told before the contents are parsed; this fragment
                            // passes 0 as the third argument.
                            selectionListener.onSelectionChanged(ParentalExpectationsFragment.isFavourite, ParentalExpectationsFragment.favouriteCount, 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("titleId", jsonObject.getString("id"));
                            // commit is synchronous, so titleId is saved before the rows are
                            // built.
                            editor.commit();
                            // Skips parsing when contents is empty or the text "null", leaving no
                            // rows for this title.
                            if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {

                                // contents is a JSON array stored as a string, so it needs its own
                                // parse.
                                JSONArray jsonArray = new JSONArray(contents);

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    TreeNode family = new TreeNode();

                                    JSONObject act = jsonArray.getJSONObject(j);
                                    family.setName(act.getString("text1"));
                                    family.setTitle(act.getString("text2"));
                                    family.setUrl(act.getString("bold_text1"));
                                    family.setTag(act.getString("bold_text2"));
                                    // description takes the optional url key, else "". Example: an
                                    // entry with text1 "X", text2 "Y", bold_text1 "P", bold_text2
                                    // "Q" and url "U" gives name X, title Y, url P, tag Q and
                                    // description U.
                                    family.setDescription( act.has("url") ? act.getString("url") : "");


                                    items.add(family);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // Rows parsed before the bad entry are kept and shown, and the dialog still
                    // closes.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getActivity is null after detach, so no toast is shown then; the dialog is
                // dismissed regardless.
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
        // onCreateView has already run, so recyclerView and preferences are set. The adapter is
        // created before loadTitles because the response callback notifies it.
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
        // Cancelling keeps Volley from calling back into this fragment after its view is
        // destroyed; an open dialog is closed as well.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement SelectionListener.
        selectionListener=(SelectionListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The private "userDetails" file that loadTitles reads userId from and writes titleId to.
        preferences = getActivity().getSharedPreferences("userDetails", 0);
        groupId = preferences.getLong("groupId", -1);

        return view;
    }

}

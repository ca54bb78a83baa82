/*
 * Shows the Use Group Notes content as a list of rows fetched from the titles endpoint for a fixed
 * service and topic. The host activity, stored as the SelectionListener in onAttach, is told the
 * favourite state of the matching title. onCreateView loads preferences, and onActivityCreated
 * attaches the adapter to the items list before calling loadTitles, whose callbacks fill that
 * list. On success the matching entry's id is saved as titleId and its contents become TreeNode
 * rows. onDestroyView cancels a pending request and closes an open dialog.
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

public class GroupNotesFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Allocated once in the constructor and shared with the adapter, so filling it and calling
     * notifyDataSetChanged updates the screen. It survives view recreation, which is why each
     * response clears it first.
     */
    private ArrayList<TreeNode> items;
    private FamilySourceAdapter adapter;
    SharedPreferences prefs;
    long groupId;

    /**
     * Static fields hold the favourite state of the last matching entry and can be read without a
     * reference to this fragment.
     */
    public static boolean isFavourite;
    public static int favouriteCount;

    private SelectionListener listener;
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    public GroupNotesFragment() {
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Set here so that loadTitles, which onActivityCreated calls afterwards, can read userId.
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId", -1);
        return rootView;
    }


    /**
     * Opens a loading dialog that a touch outside cannot close, then queues a single GET. Every
     * path through the callbacks ends by dismissing that dialog.
     */
    private void loadTitles() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // The field copy lets onDestroyView close the dialog if the view is destroyed before a
        // callback arrives.
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String url = "http://api.service.example:8080/app/get/all/myboostup/titles?service_id=3&topic_id=20&user_id=" + prefs.getLong("userId", -1);

        StringRequest
                request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Emptied before parsing so a repeated load replaces the rows instead of
                        // adding to them.
                        if (items != null) {
                            items.clear();
                        }
                        try {
                            MessageUtil.logError("family parental response", response);

                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // Only the entry for this topic and title carries the screen's content
                                if (item.getString("boostup_topic_id").equals("20") && item.getString("title").equalsIgnoreCase("Use Group Notes")) {

                                    String listJson = item.getString("contents");

                                    isFavourite = item.getBoolean("is_favourite");
                                    favouriteCount = item.getInt("favourite_count");

                                    // Sent before contents is checked, so the host learns the
                                    // favourite state even for an entry without content; this
                                    // screen passes 1 as the third argument.
                                    listener.onSelectionChanged(isFavourite, favouriteCount, 1);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("titleId", item.getString("id"));
                                    // commit writes synchronously; when more than one entry
                                    // matches, the last matching id is the one that stays in
                                    // titleId.
                                    editor.commit();

                                    // An empty string or the text null, in any case, means no
                                    // rows; any other value must be a JSON array, otherwise the
                                    // catch runs.
                                    if (!listJson.equalsIgnoreCase("") && !listJson.equalsIgnoreCase("null")) {
                                        JSONArray contents = new JSONArray(listJson);

                                        for (int j = 0; j < contents.length(); j++) {
                                            TreeNode node = new TreeNode();

                                            JSONObject jsonObject = contents.getJSONObject(j);
                                            node.setName(jsonObject.getString("text1"));
                                            node.setTitle(jsonObject.getString("text2"));
                                            node.setUrl(jsonObject.getString("bold_text1"));
                                            node.setTag(jsonObject.getString("bold_text2"));
                                            // Only url is optional. For an element lacking it,
                                            // description becomes the empty string, while a
                                            // missing text1, text2, bold_text1 or bold_text2
                                            // throws JSONException.
                                            node.setDescription(jsonObject.has("url") ? jsonObject.getString("url") : "");

                                            items.add(node);
                                        }
                                    }
                                }

                            }
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();


                        } catch (JSONException e) {
                            // Rows parsed before the error stay in items and are shown.
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            MessageUtil.logError("error", e.toString());
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Skips the toast once detached, since it needs the activity as its
                        // context.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });

        titleRequest = request;
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Volley does not deliver a response for a cancelled request, so the listeners cannot
        // reach the destroyed view.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement SelectionListener.
        listener = (SelectionListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Created before loadTitles, because both response callbacks call
        // adapter.notifyDataSetChanged.
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        loadTitles();
    }
}

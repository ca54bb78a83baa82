/*
 * Loads the titles of one topic for the stored user, keeps only the entry titled "Study Guides",
 * and shows its nested content items as TreeNode rows in a RecyclerView. onAttach stores the host
 * as the SelectionListener, and onCreateView finds the list and opens the "userDetails"
 * preferences. onActivityCreated then builds the adapter over the shared item list and starts
 * loadTitles. The reply handler passes the entry's favourite state to the host, saves its id as
 * "titleId" and rebuilds the list. onDestroyView cancels any pending request and dismisses the
 * dialog.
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

public class ParentalStudyGuidesFragment extends Fragment{
    /**
     * Static, so the value from the latest matching reply is shared by every instance of this
     * class and can be read without a fragment reference; favouriteCount works the same way.
     */
    public static boolean isFavourite;
    public static int favouriteCount;
    private RecyclerView recyclerView;
    private ArrayList<TreeNode> items;
    private FamilySourceAdapter adapter;

    SharedPreferences prefs;
    long groupId;

    public SelectionListener callback;
    /**
     * Kept as a field so onDestroyView can close a dialog still showing when the view goes away.
     */
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    public ParentalStudyGuidesFragment() {
        items = new ArrayList<>();

    }
    /**
     * Opens a progress dialog and queues a GET whose listeners both close it. prefs and adapter
     * must already exist, so this is called only from onActivityCreated.
     */
    private void loadTitles(){
        final ProgressDialog progress=new ProgressDialog(getActivity());
        progressDialog = progress;
        progress.setMessage("Loading ...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        // The query uses the same topic as the study groups list, so the title filter below is
        // what picks this entry. A missing "userId" preference sends -1.
        String url = "http://prod.backend.example:8080/myprobuddy/get/all/myboostup/titles?service_id=4&topic_id=24&user_id=" +prefs.getLong("userId", -1);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Emptied before parsing, so reloading replaces the rows rather than
                        // duplicating them.
                        if(items!=null){
                            items.clear();
                        }
                        try {
                            MessageUtil.logError("family parental response", response.toString());
                            JSONArray jsonObject=new JSONArray(response);

                            for(int i=0;i<jsonObject.length();i++) {

                                // A match needs the topic id to equal the string exactly and the
                                // title to match ignoring case. Each matching entry adds its items
                                // and overwrites the favourite fields and "titleId".
                                JSONObject contentObject = jsonObject.getJSONObject(i);
                                // Only the entry for this topic and title is shown
                                if(contentObject.getString("boostup_topic_id").equals("24")
                                        && contentObject.getString("title").equalsIgnoreCase("Study Guides")){
                                    String contents = contentObject.getString("contents");
                                    isFavourite = contentObject.getBoolean("is_favourite");
                                    favouriteCount = contentObject.getInt("favourite_count");
                                    // The host gets the flag and count before the contents are
                                    // parsed, so a later parse error does not prevent the update.
                                    callback.onSelectionChanged(isFavourite, favouriteCount, 1);

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("titleId", contentObject.getString("id"));
                                    // commit writes synchronously, so "titleId" is stored before
                                    // this handler returns.
                                    editor.commit();

                                    // contents is a JSON array encoded as a string. An empty
                                    // string or the text "null" leaves the entry with no rows.
                                    if(!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {
                                        JSONArray array = new JSONArray(contents);
                                        for (int j = 0; j < array.length(); j++) {
                                            TreeNode node = new TreeNode();
                                            JSONObject obj = array.getJSONObject(j);
                                            // Mapping per element: text1 to name, text2 to title,
                                            // bold_text1 to url, bold_text2 to tag, and the
                                            // optional "url" key to description. For example, an
                                            // element with only the four text keys yields an empty
                                            // description, while a missing text key throws
                                            // JSONException and ends the loop.
                                            node.setName(obj.getString("text1"));
                                            node.setTitle(obj.getString("text2"));
                                            node.setUrl(obj.getString("bold_text1"));
                                            node.setTag(obj.getString("bold_text2"));
                                            node.setDescription(obj.has("url") ? obj.getString("url") : "");
                                            items.add(node);
                                        }
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();
                            progress.dismiss();
                        } catch (JSONException e) {
                            // Rows parsed before a failure remain in the list, and the dialog is
                            // dismissed on this path too.
                            adapter.notifyDataSetChanged();
                            progress.dismiss();
                            MessageUtil.logError("error", e.toString());

                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The reply may come after detach, when getActivity is null, so the toast
                        // is shown only while attached.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_LONG).show();
                        }
                        progress.dismiss();
                    }
                }
        );

// Add the request to the RequestQueue.
        titleRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        loadTitles();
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
        callback = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_parental,null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId", -1);

        return view;
    }
}

/*
 * Fetches every title of a topic and displays the entries of one of them in a RecyclerView. The
 * match is boostup_topic_id "16" together with the title "Mnemonics (3/4)", compared ignoring
 * case. onActivityCreated binds a FamilySourceAdapter to the shared items list and starts the
 * request. The response callback rebuilds that list from the matching entry's contents array,
 * reports the favourite flag and count to the host's SelectionListener, and stores the entry id as
 * "titleId" in the "userDetails" preferences. The request and its progress dialog are kept in
 * fields so onDestroyView can cancel and dismiss them.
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

public class ParentalMnemonicsThreeFragment extends Fragment {
    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    SharedPreferences prefs;
    long groupId;
    /**
     * Static, so the most recent load's favourite flag, like favouriteCount, is shared across all
     * instances of this class.
     */
    public static boolean favourite;
    public static int favouriteCount;
    private SelectionListener listener;
    /**
     * The same list instance is passed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    /**
     * Returns right after queueing the request. user_id is -1 when no userId is stored, and the
     * progress dialog stays on screen until one of the listeners dismisses it.
     */
    private void fetchTitles() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String url = "http://backend.example:8080/myprobuddy/get/all/myboostup/titles?service_id=3&topic_id=16&user_id=" + prefs.getLong("userId", -1);
        StringRequest req = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Emptied first, so a reload never appends to old rows, and a response without a
                // match ends in an empty list.
                if (items != null) {
                    items.clear();
                }
                try {
                    MessageUtil.logError("family parental response", response);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Both conditions must hold. Every matching entry repeats the listener
                        // call and the titleId write and adds its own rows, so with two matches
                        // the later id is kept and both sets of rows are shown.
                        if (jsonObject.getString("boostup_topic_id").equals("16")) {
                            if (jsonObject.getString("title").equalsIgnoreCase("Mnemonics (3/4)")) {
                                String content = jsonObject.getString("contents");
                                favourite = jsonObject.getBoolean("is_favourite");
                                favouriteCount = jsonObject.getInt("favourite_count");
                                // Runs before contents is parsed, so the favourite state reaches
                                // the host even when parsing fails afterwards.
                                listener.onSelectionChanged(favourite, favouriteCount, 1);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("titleId", jsonObject.getString("id"));
                                // commit writes synchronously on the calling thread and returns
                                // only after the value is stored.
                                editor.commit();
                                // Both an empty string and the literal text null count as having
                                // no rows.
                                if (!content.equalsIgnoreCase("") && !content.equalsIgnoreCase("null")) {
                                    JSONArray ja = new JSONArray(content);
                                    for (int j = 0; j < ja.length(); j++) {
                                        TreeNode item = new TreeNode();
                                        JSONObject jobj = ja.getJSONObject(j);
                                        item.setName(jobj.getString("text1"));
                                        item.setTitle(jobj.getString("text2"));
                                        item.setUrl(jobj.getString("bold_text1"));
                                        item.setTag(jobj.getString("bold_text2"));
                                        // url may be absent and then becomes an empty string. The
                                        // other four keys are required: a missing one throws
                                        // JSONException partway through and stops the loop.
                                        item.setDescription(jobj.has("url")?jobj.getString("url"):"");
                                        items.add(item);
                                    }
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // Whatever rows were parsed before the failure remain and are shown. The
                    // dialog is closed here just as on success.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // The error can arrive after the fragment has detached; getActivity is then null
                // and the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        titleRequest = req;
        AppController.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must follow onCreateView, which sets recyclerView, and must precede fetchTitles, whose
        // callbacks refresh this adapter.
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        fetchTitles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled Volley request does not deliver its response, so the callbacks cannot
        // refresh a view that no longer exists.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement SelectionListener; any other host makes this cast throw
        // ClassCastException.
        listener = (SelectionListener) activity;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The null parent means the container's layout params are not applied at inflation time.
        View v = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        prefs = getActivity().getSharedPreferences("userDetails", 0);
        // -1 when no groupId has been saved.
        groupId = prefs.getLong("groupId", -1);
        return v;
    }


}

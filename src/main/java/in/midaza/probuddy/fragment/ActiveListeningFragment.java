/*
 * Shows one topic's text rows in a RecyclerView, loaded from a remote service over HTTP. The
 * attached activity is kept as host in onAttach. Once the view exists, onActivityCreated binds the
 * adapter to the items list and calls loadTitle. loadTitle picks the response entry matching this
 * topic. That entry gives a favourite state, which is pushed to the host, and an id stored in
 * preferences, and its contents string is parsed into TreeNode rows. Destroying the view cancels
 * the request and closes the progress dialog.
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

import in.midaza.probuddy.R;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.FamilySourceAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.TreeNode;
import in.midaza.probuddy.utils.MessageUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveListeningFragment extends Fragment {
    SharedPreferences userPrefs;
    long groupId;

    /**
     * The adapter wraps this same list, so rows are changed in place and announced with
     * notifyDataSetChanged.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;

    /**
     * Static, so the last matched entry's values are shared by every instance and readable without
     * a fragment reference.
     */
    public static boolean favourite;
    public static int favouriteCount;

    /**
     * Set in onAttach, which runs before onCreateView, so it is in place before loadTitle starts;
     * the activity must implement SelectionListener or the cast throws.
     */
    private SelectionListener host;
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        // loadTitle reads userId from these preferences, so they must be loaded here before
        // onActivityCreated runs.
        userPrefs = getActivity().getSharedPreferences("userDetails", 0);
        groupId = userPrefs.getLong("groupId", -1);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is set before loadTitle queues the request, so the callbacks always have an
        // adapter to refresh.
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        loadTitle();
    }

    /**
     * Every outcome closes the dialog: success, a JSON parse failure and a network error each
     * dismiss it.
     */
    private void loadTitle() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        progressDialog = dialog;
        dialog.setMessage("Loading ...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String queryUrl = "service_id=3&topic_id=18&user_id=";
        // A missing userId falls back to -1 and is sent as user_id=-1.
        String url = "http://api.service.example:8080/myprobuddy/get/all/myboostup/titles?" + queryUrl + userPrefs.getLong("userId", -1);
        StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first makes each response replace the rows rather than append to an
                // earlier load.
                if (items != null)
                    items.clear();
                try {
                    MessageUtil.logError("family parental response", response);
                    JSONArray array = new JSONArray(response);
                    String title;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // The topic id must equal "18" exactly, while the title ignores case. If
                        // several entries match, each appends its rows and the last one's id and
                        // favourite values win.
                        if (object.getString("boostup_topic_id").equals("18") && object.getString("title").equalsIgnoreCase("Active Listening")) {
                            title = object.getString("contents");
                            favourite = object.getBoolean("is_favourite");
                            favouriteCount = object.getInt("favourite_count");
                            // The host hears the favourite state before contents is parsed, so it
                            // is updated even if parsing later fails.
                            host.onSelectionChanged(favourite, favouriteCount, 0);
                            SharedPreferences.Editor editor = userPrefs.edit();
                            editor.putString("titleId", object.getString("id"));
                            editor.commit();
                            // contents is a JSON array held in a string; an empty string or the
                            // text "null" in any case yields no rows.
                            if (!title.equalsIgnoreCase("") && !title.equalsIgnoreCase("null")) {
                                JSONArray arrays = new JSONArray(title);
                                for (int j = 0; j < arrays.length(); j++) {
                                    TreeNode node = new TreeNode();
                                    JSONObject objects = arrays.getJSONObject(j);
                                    node.setName(objects.getString("text1"));
                                    node.setTitle(objects.getString("text2"));
                                    node.setUrl(objects.getString("bold_text1"));
                                    node.setTag(objects.getString("bold_text2"));
                                    // The four text keys are required and throw if absent; url is
                                    // optional. For example
                                    // {"text1":"A","text2":"B","bold_text1":"C","bold_text2":"D"}
                                    // gives name A, title B, url C, tag D and description "".
                                    node.setDescription(objects.has("url") ? objects.getString("url") : "");
                                    items.add(node);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } catch (JSONException e) {
                    // Rows parsed before the failure stay in items and are still shown; the error
                    // is only logged.
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // After detaching, getActivity() is null, so the toast is skipped but the dialog
                // is still dismissed.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        titleRequest = request;
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Volley does not deliver callbacks for a cancelled request, so none run against the
        // torn-down view.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (SelectionListener) context;
    }
}

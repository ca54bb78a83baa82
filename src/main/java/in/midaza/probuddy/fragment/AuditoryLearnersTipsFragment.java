/*
 * Lists the boost-up tips entry titled "Tips - Auditory Learners" under topic 9. The view is built
 * in onCreateView, and onActivityCreated binds an adapter over items before calling loadTips.
 * loadTips shows a loading dialog and sends a GET for service 2, topic 9 and the stored user
 * through the shared Volley queue. The reply handler forwards the matching entry's favourite flag
 * and count to the host, saves its id under titleId and expands its contents string into TreeNode
 * rows. onDestroyView cancels the stored request and dismisses the dialog if it is still showing.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class AuditoryLearnersTipsFragment extends Fragment {


    private RecyclerView recyclerView;
    /**
     * This is set in onAttach from the host activity and used in the reply handler, so a reply
     * must not arrive before attach.
     */
    public SelectionListener callback;
    private FamilySourceAdapter adapter;
    private ArrayList<TreeNode> items = new ArrayList<>();
    /**
     * These static values are shared across every instance of this class; each matching reply
     * replaces them.
     */
    public static boolean favourite;
    public static int favouriteCount;
    long groupId;
    SharedPreferences prefs;
    private ProgressDialog progressDialog;
    /**
     * This keeps the queued request so onDestroyView can cancel it.
     */
    private StringRequest titleRequest;

    public AuditoryLearnersTipsFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView must already have set recyclerView and prefs. The adapter is attached first so
     * the later reply can refresh it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FamilySourceAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        loadTips();
    }

    /**
     * Cancelling stops Volley from calling either listener afterwards. Dismissing only a showing
     * dialog avoids closing one a listener has already closed.
     */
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
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Both the titleId written by the reply and the userId read for the URL go through this
        // preferences file.
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId", -1);
        return view;

    }

    //load boost up tips
    private void loadTips() {
        // The dialog is final so the anonymous listeners can close it, and it is copied to the
        // field for onDestroyView. A touch outside the dialog does not close it.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progressDialog = progress;
        progress.setMessage("Loading ...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // When no userId is saved, the query sends user_id=-1.
        String url = "http://api.example:8080/myprobuddy" + "/get/all/myboostup/titles?" +
                "service_id=2" + "&topic_id=9" + "&user_id=" + prefs.getLong("userId", -1);

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first makes a repeated load replace the rows rather than append to
                // them.
                if (items != null)
                    items.clear();
                try {
                    MessageUtil.logError("family parental response", response);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The topic id is read with getString, so numeric 9 and text "9" both
                        // match. The title must equal "Tips - Auditory Learners" ignoring case.
                        // Any other entry in the array is skipped.
                        if (object.getString("boostup_topic_id").equals("9") && object.getString("title").equalsIgnoreCase("Tips - Auditory Learners")) {
                            String content = object.getString("contents");
                            favourite = object.getBoolean("is_favourite");
                            favouriteCount = object.getInt("favourite_count");
                            // The host is told before the contents are parsed, so it is updated
                            // even if parsing fails afterwards; the last argument is a fixed 1.
                            callback.onSelectionChanged(favourite, favouriteCount, 1);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("titleId", object.getString("id"));
                            editor.commit();
                            // The contents string is parsed only when it is neither empty nor the
                            // word null in any case.
                            if (!content.equalsIgnoreCase("") && !(content.equalsIgnoreCase("null"))) {
                                JSONArray contentArray = new JSONArray(content);
                                for (int j = 0; j < contentArray.length(); j++) {
                                    TreeNode node = new TreeNode();
                                    JSONObject jsonObject = contentArray.getJSONObject(j);
                                    node.setName(jsonObject.getString("text1"));
                                    node.setTitle(jsonObject.getString("text2"));
                                    node.setUrl(jsonObject.getString("bold_text1"));
                                    node.setTag(jsonObject.getString("bold_text2"));
                                    // text1, text2, bold_text1 and bold_text2 must be present or
                                    // getString throws. The url key alone may be absent, giving an
                                    // empty description.
                                    node.setDescription(jsonObject.has("url") ? jsonObject.getString("url") : "");
                                    items.add(node);

                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progress.dismiss();
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    progress.dismiss();
                    MessageUtil.logError("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After detach getActivity returns null, so the toast is shown only while
                // attached, but the dialog is always dismissed.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        }
        );
        titleRequest = jsonObjectRequest;
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}

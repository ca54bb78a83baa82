/*
 * Fetches the topic 16 title list from a web service and shows the content rows of the entry
 * titled "Other Techniques to Improve Memory (1/3)". onAttach stores the host as a
 * SelectionListener. onCreateView inflates the layout and reads the "userDetails" preferences.
 * onActivityCreated attaches an adapter over items and then calls loadTitles. The response
 * callback rebuilds items, pushes the entry's favourite state to the listener and static fields,
 * and records its id as "titleId". onDestroyView cancels the request and closes the dialog.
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
public class MemoryTechniquesPart1Fragment extends Fragment {

    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The adapter keeps a reference to this list, so loadTitles mutates it in place instead of
     * assigning a new one.
     */
    private ArrayList<TreeNode> items=new ArrayList<>();
    long groupId;
    private SelectionListener listener;
    /**
     * Static fields, shared by every instance of this class and rewritten whenever a matching
     * entry is parsed.
     */
    public static boolean favourite;
    public static int favouriteCount;
    SharedPreferences prefs;
    /**
     * Held so onDestroyView can close the latest dialog and cancel the latest request.
     */
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;


    public MemoryTechniquesPart1Fragment() {
        // Required empty public constructor
    }

    /**
     * Relies on prefs, adapter and listener from earlier lifecycle steps. The callbacks dismiss
     * the local dialog, which the field also points to.
     */
    private void loadTitles() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Falls back to -1 when no id is stored, so the query then ends in user_id=-1.
        long userId = prefs.getLong("userId", -1);
        String url = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=3&topic_id=16&user_id=" + userId;
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Emptied before parsing, so the list only ever shows rows from the latest
                // response.
                if (items!=null){
                    items.clear();
                }
                try {
                    MessageUtil.logError("family parental response", response);
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Only an entry with topic id "16" and this exact title, case ignored, is
                        // used; getString returns a numeric 16 as "16". With several matches, rows
                        // accumulate and the last match's id and favourite values remain.
                        if(jsonObject.getString("boostup_topic_id").equals("16") && jsonObject.getString("title").equalsIgnoreCase("Other Techniques to Improve Memory (1/3)")) {
                            String contents = jsonObject.getString("contents");
                            favourite=jsonObject.getBoolean("is_favourite");
                            favouriteCount=jsonObject.getInt("favourite_count");
                            // Called before the contents are parsed, so the host gets the
                            // favourite state even if the rows fail to parse.
                            listener.onSelectionChanged(favourite,favouriteCount,1);
                            SharedPreferences.Editor editor2=prefs.edit();
                            editor2.putString("titleId", jsonObject.getString("id"));
                            editor2.commit();
                            // An empty string or the text "null", which is what getString gives
                            // for JSON null, skips row parsing.
                            if(!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")){
                                JSONArray jsonArray2 = new JSONArray(contents);
                                for (int j = 0; j < jsonArray2.length(); j++){
                                    TreeNode node = new TreeNode();
                                    JSONObject jsonObject1 = jsonArray2.getJSONObject(j);
                                    // The keys map as text1 to name, text2 to title, bold_text1 to
                                    // url and bold_text2 to tag; a missing key throws and ends the
                                    // loop.
                                    node.setName(jsonObject1.getString("text1"));
                                    node.setTitle(jsonObject1.getString("text2"));
                                    node.setUrl(jsonObject1.getString("bold_text1"));
                                    node.setTag(jsonObject1.getString("bold_text2"));
                                    // url may be absent; the description then becomes an empty
                                    // string.
                                    if(jsonObject1.has("url"))
                                        node.setDescription(jsonObject1.getString("url"));
                                    else
                                        node.setDescription("");
                                    items.add(node);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    // Still notifies, because items was cleared and may contain rows added before
                    // the exception.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment has detached, when there is no context
                // for a Toast.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        titleRequest = stringRequest;
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FamilySourceAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);
        loadTitles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Volley does not deliver callbacks for a cancelled request, so a late response cannot
        // touch the discarded view.
        if (titleRequest != null)
            titleRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SelectionListener fails here with ClassCastException.
        listener = (SelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        prefs=getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        groupId = prefs.getLong("groupId",-1);
        return view;
    }
}

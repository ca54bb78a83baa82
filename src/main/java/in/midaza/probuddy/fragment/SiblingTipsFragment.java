/*
 * Fetches a title list with Volley once the host activity exists, keeps the record whose topic id
 * is "2" and whose title is exactly "Tips - Sibling Competition", and shows the entries of its
 * contents array in a RecyclerView. onAttach stores the host as the SelectionListener.
 * onCreateView finds the list, builds the adapter over items and reads the "userDetails"
 * preferences. onActivityCreated attaches the adapter and calls loadTitles. The matched record's
 * favourite flag and count are published through static fields and the listener, and its id is
 * saved as "titleId".
 */
package in.midaza.probuddy.fragment;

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
 * Fragment class to display the "Tips - Sibling Competition" contents
 *
 */
public class SiblingTipsFragment extends Fragment {

    /**
     * Static, so it is shared by all instances and visible to other classes; it holds the last
     * parsed value and is false before any match.
     */
    public static boolean isFavourite=false;
    public static int favouriteCount=0;
    SharedPreferences preferences;
    long groupId;
    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The adapter's rows; each response clears and refills this list in place.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private SelectionListener callback;


    /**
     * Queues a GET without a progress dialog; rows are rebuilt in the response callback and
     * failures only raise a toast. It needs preferences from onCreateView.
     */
    private void loadTitles() {
        // user_id falls back to -1 when no "userId" is stored; service_id and topic_id are fixed.
        String URL_TASK_GRID = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=1&topic_id=2&user_id="+preferences.getLong("userId",-1);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL_TASK_GRID, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Clearing first keeps a repeated response from duplicating rows.
                if (items != null) {
                    items.clear();
                }
                try {
                    MessageUtil.logError("response tips sinbling", s);
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String boostupTitle = jsonObject.getString("title");

                        // The title match is case-sensitive and exact; getString turns a numeric
                        // topic id into "2", so a number matches too.
                        if (jsonObject.getString("boostup_topic_id").equals("2") && jsonObject.getString("title").equals("Tips - Sibling Competition")) {
                            String contents = jsonObject.getString("contents");
                            // Each matching record overwrites these fields, titleId and the
                            // listener's state, so the last match wins while the rows of all
                            // matches accumulate.
                            SiblingTipsFragment.isFavourite=jsonObject.getBoolean("is_favourite");
                            SiblingTipsFragment.favouriteCount=jsonObject.getInt("favourite_count");
                            // The listener is updated before the contents are parsed; this
                            // fragment passes 1 as the third argument.
                            callback.onSelectionChanged(SiblingTipsFragment.isFavourite,SiblingTipsFragment.favouriteCount,1);

                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("titleId",jsonObject.getString("id"));
                            // commit is synchronous, so titleId is stored before the rows are
                            // built.
                            editor.commit();
                            // Parsed directly; an empty or non-array contents throws JSONException
                            // and ends parsing in the catch.
                            JSONArray jsonArray = new JSONArray(contents);
                            int length = jsonArray.length();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject act = jsonArray.getJSONObject(j);
                                TreeNode family = new TreeNode();
                                String value1 = act.getString("text1");
                                String value2 = act.getString("text2");
                                String boldValue1 = act.getString("bold_text1");
                                String boldValue2 = act.getString("bold_text2");
                                // Stays "" unless the entry has a url key.
                                String ingoogleplay = "";
                                if (act.has("url"))
                                {
                                    ingoogleplay = act.getString("url");
                                }

                                // Mapping: text1 to name, text2 to title, bold_text1 to url,
                                // bold_text2 to tag, url to description. Example: an entry with
                                // text1 "T", text2 "S", bold_text1 "B", bold_text2 "G" and no url
                                // gives T, S, B, G and "".
                                family.setName(value1);
                                family.setTitle(value2);
                                family.setUrl(boldValue1);
                                family.setTag(boldValue2);
                                family.setDescription(ingoogleplay);
                                items.add(family);
                            }

                        }

                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Rows parsed before the failure are kept, and the adapter is still notified
                    // so they appear.
                    MessageUtil.logError("error", e.toString());
                    adapter.notifyDataSetChanged();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getActivity is null after detach, so the toast is shown only while attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        });
        //adding the string request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter was created in onCreateView, which runs before this method, so it is set
        // here before loadTitles can notify it.
        recyclerView.setAdapter(adapter);
        loadTitles();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement SelectionListener makes this cast throw
        // ClassCastException.
        callback=(SelectionListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Created with the view so it exists before onActivityCreated attaches it.
        adapter = new FamilySourceAdapter(getActivity(), items);
        // The private "userDetails" file that loadTitles reads userId from and writes titleId to.
        preferences = getActivity().getSharedPreferences("userDetails", 0);
        groupId = preferences.getLong("groupId",-1);


        return view;
    }

}

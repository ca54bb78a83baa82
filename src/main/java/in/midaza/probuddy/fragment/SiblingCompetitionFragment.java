/*
 * Requests a title list with Volley when the host activity is created, picks the record whose
 * topic id is "2" and whose title is exactly "Sibling Competition", and fills a RecyclerView from
 * the JSON array held in its contents. onAttach stores the host as the SelectionListener.
 * onCreateView finds the list, builds the adapter over items and opens the "userDetails"
 * preferences. onActivityCreated attaches the adapter and calls loadTitles. The match's favourite
 * flag and count go to static fields and the listener, and its id is stored as "titleId".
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
 * Fragment class to display the "Sibling Competition" contents
 *
 */
public class SiblingCompetitionFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and readable from other classes; it holds the last
     * parsed value and is false until a record matches.
     */
    public static boolean isFavourite=false;
    public static int favouriteCount=0;
    SharedPreferences preferences;
    long groupId;
    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The rows behind the adapter; each response clears and refills this same list.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    private SelectionListener callback;


    /**
     * Queues a GET with no progress dialog. The response callback rebuilds items and notifies the
     * adapter; the error callback shows a toast. preferences must already be set by onCreateView.
     */
    private void loadTitles() {
        // user_id is -1 when "userId" has not been saved; the other query values are fixed.
        String URL_TASK_GRID = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=1&topic_id=2&user_id="+preferences.getLong("userId",-1);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URL_TASK_GRID, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Clearing first means a new response replaces the rows rather than adding to
                // them.
                if (items != null) {
                    items.clear();
                }
                try {
                    MessageUtil.logError("response sbling", s);
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String boostupTitle = jsonObject.getString("title");

                        // The title must match exactly, including case. A numeric topic id still
                        // compares as "2" because getString returns its string form.
                        if (jsonObject.getString("boostup_topic_id").equals("2") && jsonObject.getString("title").equals("Sibling Competition")) {
                            String contents = jsonObject.getString("contents");
                            // Every matching record overwrites these fields, titleId and the
                            // listener's state, so the last match wins while the rows of all
                            // matches are added.
                            SiblingCompetitionFragment.isFavourite=jsonObject.getBoolean("is_favourite");
                            SiblingCompetitionFragment.favouriteCount=jsonObject.getInt("favourite_count");
                            // The listener hears the favourite state before the rows are parsed;
                            // the third argument here is 1.
                            callback.onSelectionChanged(SiblingCompetitionFragment.isFavourite,SiblingCompetitionFragment.favouriteCount,1);

                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("titleId",jsonObject.getString("id"));
                            // commit writes synchronously, so titleId is saved before the contents
                            // are parsed.
                            editor.commit();
                            // contents is parsed with no empty or "null" check. Anything that is
                            // not a JSON array string throws JSONException and ends parsing in the
                            // catch.
                            JSONArray jsonArray = new JSONArray(contents);
                            int length = jsonArray.length();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject act = jsonArray.getJSONObject(j);
                                TreeNode family = new TreeNode();
                                String value1 = act.getString("text1");
                                String value2 = act.getString("text2");
                                String boldValue1 = act.getString("bold_text1");
                                String boldValue2 = act.getString("bold_text2");
                                // Defaults to "" when the entry has no url key.
                                String ingoogleplay = "";
                                if (act.has("url"))
                                {
                                    ingoogleplay = act.getString("url");
                                }

                                // Key to setter: text1 to name, text2 to title, bold_text1 to url,
                                // bold_text2 to tag, url to description. Example:
                                // {"text1":"A","text2":"B","bold_text1":"C","bold_text2":"D"}
                                // gives A, B, C, D and "".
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
                    // Rows added before the failure stay in items and are still shown.
                    adapter.notifyDataSetChanged();
                    MessageUtil.logError("error", e.toString());
                    }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getActivity is null once the fragment is detached, so the toast is skipped then.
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
        // The adapter already exists here because onCreateView, which built it, runs first.
        recyclerView.setAdapter(adapter);
        loadTitles();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement SelectionListener.
        callback=(SelectionListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Built here, before onActivityCreated attaches it and before any response can notify it.
        adapter = new FamilySourceAdapter(getActivity(), items);
        // The private "userDetails" file that supplies userId and receives titleId.
        preferences = getActivity().getSharedPreferences("userDetails", 0);
        groupId = preferences.getLong("groupId",-1);


        return view;
    }

}

/*
 * Fetches the boost-up titles from a web service with Volley and finds the entry whose topic id is
 * "21" and whose title is "Anxiety", ignoring case. It then shows that entry's content items as
 * rows in a RecyclerView. onAttach takes the host activity as the SelectionListener, and
 * onCreateView inflates the layout and opens the "userDetails" preferences. onActivityCreated
 * wires the adapter and starts the request, so prefs and recyclerView already exist when
 * loadTitles builds its URL. A matched entry pushes its favourite state to the listener and stores
 * its id under "titleId". A progress dialog covers the request, and onDestroyView cancels any
 * pending request and closes the dialog.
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

public class AnxietyFragment extends Fragment {

    private RecyclerView recyclerView;
    private FamilySourceAdapter adapter;
    /**
     * The adapter holds this exact list instance, so the response handler clears and refills it in
     * place rather than assigning a new list; a new list would not reach the adapter.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    SharedPreferences prefs;
    long groupId;
    public SelectionListener listener;
    /**
     * Static, so all instances of this class share the flag and the count; each matched response
     * overwrites whatever the previous one stored.
     */
    public static boolean isFavourite;
    public static int favouriteCount;
    private ProgressDialog progressDialog;
    /**
     * Kept only so onDestroyView can cancel the request if the view goes away before the response
     * arrives.
     */
    private StringRequest titleRequest;

    private void loadTitles() {
        // The dialog is shown before the request is queued and is dismissed on each path out: a
        // parsed response, a JSON failure and a network error.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        progressDialog = pd;
        pd.setMessage("Loading ...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The user id comes from preferences; if "userId" was never stored, -1 is sent as the
        // user_id value.
        String url = "http://prod.server.example:8080/myprobuddy/get/all/myboostup/titles?service_id=4&topic_id=21&user_id=" + prefs.getLong("userId", -1);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (items != null) {
                            // Clearing first means a repeated response replaces the rows instead
                            // of appending duplicates.
                            items.clear();
                        }
                        try {
                            MessageUtil.logError("family parental response", response);
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Both tests must pass: the topic id is compared as a string, and
                                // the title is compared ignoring case. If several entries match,
                                // each one notifies the listener, overwrites "titleId" and appends
                                // its rows in array order.
                                if (jsonObject.getString("boostup_topic_id").equals("21") && jsonObject.getString("title").equalsIgnoreCase("Anxiety")) {
                                    String contents = jsonObject.getString("contents");
                                    isFavourite = jsonObject.getBoolean("is_favourite");
                                    favouriteCount = jsonObject.getInt("favourite_count");
                                    // The listener hears the favourite flag and count before the
                                    // contents are parsed, so the host is updated even when the
                                    // contents later fail to parse.
                                    listener.onSelectionChanged(isFavourite, favouriteCount, 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("titleId", jsonObject.getString("id"));
                                    // commit writes synchronously on the main thread, so later
                                    // readers of "userDetails" see the new "titleId" at once.
                                    editor.commit();
                                    // The contents field is itself a JSON array encoded as a
                                    // string. An empty value, or the literal text "null" in any
                                    // case, skips parsing and leaves the list empty.
                                    if (!contents.equalsIgnoreCase("") && !contents.equalsIgnoreCase("null")) {
                                        JSONArray contentJsonArray = new JSONArray(contents);
                                        for (int j = 0; j < contentJsonArray.length(); j++) {
                                            TreeNode item = new TreeNode();
                                            JSONObject contentJsonObject = contentJsonArray.getJSONObject(j);
                                            // text1 becomes the name, text2 the title, bold_text1
                                            // the url and bold_text2 the tag. A missing key among
                                            // these four throws JSONException, which ends parsing;
                                            // rows added before it are kept.
                                            item.setName(contentJsonObject.getString("text1"));
                                            item.setTitle(contentJsonObject.getString("text2"));
                                            item.setUrl(contentJsonObject.getString("bold_text1"));
                                            item.setTag(contentJsonObject.getString("bold_text2"));
                                            // Only "url" is optional, and it feeds the
                                            // description, not the url field. When the key is
                                            // absent, the description is set to an empty string.
                                            if (contentJsonObject.has("url")) {
                                                item.setDescription(contentJsonObject.getString("url"));
                                            } else {
                                                item.setDescription("");
                                            }
                                            items.add(item);
                                        }

                                    }
                                }
                            }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } catch(JSONException e){
                                // On a parse failure the rows parsed so far are still shown, and
                                // the dialog is closed so the screen does not stay blocked.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                                MessageUtil.logError("error", e.toString());
                            }


                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // getActivity is null once the fragment is detached, so the toast is
                            // skipped, but the dialog is still dismissed.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                            pd.dismiss();
                        }
                    });
            titleRequest = strRequest;
            AppController.getInstance().addToRequestQueue(strRequest);
        }


        @Override
        public void onActivityCreated (Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new FamilySourceAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            // Must run after the adapter is set above and after onCreateView has set prefs,
            // because loadTitles reads both.
            loadTitles();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cancelling keeps Volley from delivering the response to the listeners after the view
            // is gone; the dialog is closed separately.
            if (titleRequest != null)
                titleRequest.cancel();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onAttach (Context context){
            super.onAttach(context);
            // Throws ClassCastException if the host activity does not implement SelectionListener.
            listener = (SelectionListener) context;

        }

        @Nullable
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            // Inflated with a null parent, so the layout's root layout parameters are not applied
            // against the container.
            View view = inflater.inflate((R.layout.fragment_parental), null);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            groupId = prefs.getLong("groupId", -1);


            return view;
        }
    }

/*
 * Fetches the list of titles for one topic and picks out the entry whose topic id is "20" and
 * whose title is "Note Taking Techniques". It then shows that entry's contents as rows. onAttach
 * takes the host as a SelectionListener, and onCreateView opens the "userDetails" preferences.
 * onActivityCreated binds a FamilySourceAdapter to the items list and then loadTitles queues a
 * Volley request. The reply handler refills items, reports the favourite state to the host with a
 * third argument of 0, stores the entry id as "titleId" and refreshes the adapter.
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

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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

public class NoteTakingFragment extends Fragment {

  private RecyclerView recyclerView;
  private FamilySourceAdapter adapter;
  private ArrayList<TreeNode> items = new ArrayList<>();
  private SelectionListener callback;
  /**
   * Both static fields are shared by every instance of this class and are overwritten by each
   * matching entry.
   */
  public static boolean isFavourite;
  public static int favouriteCount;
  SharedPreferences prefs;
  long groupId;
    private ProgressDialog progressDialog;
    private StringRequest titleRequest;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_parental, null);
    recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
    // Mode 0 is MODE_PRIVATE. loadTitles reads userId from here, and this runs before
    // onActivityCreated.
    prefs = getActivity().getSharedPreferences("userDetails", 0);
    groupId = prefs.getLong("groupId", -1);
    return v;
  }

  @Override
  public void onDestroyView() {
      super.onDestroyView();
      // Cancelling keeps Volley from delivering a reply after the view is destroyed. The dialog is
      // dismissed so it does not outlive the view.
      if (titleRequest != null)
          titleRequest.cancel();
      if (progressDialog != null && progressDialog.isShowing())
          progressDialog.dismiss();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // This throws ClassCastException if the host does not implement SelectionListener.
    callback = (SelectionListener) context;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    adapter = new FamilySourceAdapter(getActivity(), items);
    // The adapter is bound before loadTitles, because both reply paths call notifyDataSetChanged
    // on it.
    recyclerView.setAdapter(adapter);
    loadTitles();
  }

  private void loadTitles() {
    final ProgressDialog dialog = new ProgressDialog(getActivity());
    progressDialog = dialog;
    dialog.setMessage("Loading ...");
    // A touch outside the dialog does not close it; only the handlers and onDestroyView dismiss
    // it.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    String str = "http://api.example:8080/myprobuddy/get/all/myboostup/titles?service_id=3&topic_id=20"
        + "&user_id=" + prefs.getLong("userId", -1);

    // Method 0 is GET in Volley. A missing userId is sent as -1.
    StringRequest request = new StringRequest
        (0,
            str, new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // Clearing first makes each reply replace the rows instead of adding to them.
            if (items != null)
              items.clear();
            try {
              MessageUtil.logError("family parental response", response);
              JSONArray jsonArray = new JSONArray(response);
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString turns a numeric 20 into "20", and the title match ignores case. If
                // several entries match, each one reports to the host, overwrites titleId and adds
                // its rows.
                if (jsonObject.getString("boostup_topic_id").equals("20")
                    && jsonObject.getString("title").equalsIgnoreCase("Note Taking Techniques")) {
                  String contents = jsonObject.getString("contents");
                  isFavourite = jsonObject.getBoolean("is_favourite");
                  favouriteCount = jsonObject.getInt("favourite_count");
                  callback.onSelectionChanged(isFavourite, favouriteCount, 0);
                  SharedPreferences.Editor editor = prefs.edit();
                  // commit writes synchronously, so titleId is stored before the rows are built.
                  editor.putString("titleId", jsonObject.getString("id"));
                  editor.commit();
                  // contents is a JSON array held as a string, and "" or "null" leaves the list
                  // empty. For example,
                  // [{"text1":"A","text2":"B","bold_text1":"C","bold_text2":"D","url":"E"}] gives
                  // one node with name A, title B, url C, tag D and description E.
                  if (!contents.equalsIgnoreCase("")
                      && !contents.equalsIgnoreCase("null")) {
                    JSONArray array = new JSONArray(contents);
                    for (int j = 0; j < array.length(); j++) {
                      TreeNode node = new TreeNode();
                      JSONObject object = array.getJSONObject(j);
                      node.setName(object.getString("text1"));
                      node.setTitle(object.getString("text2"));
                      node.setUrl(object.getString("bold_text1"));
                      node.setTag(object.getString("bold_text2"));
                      // Only "url" may be absent. A missing text1, text2, bold_text1 or bold_text2
                      // throws JSONException.
                      node.setDescription(object.has("url") ? object.getString("url") : "");
                      items.add(node);
                    }
                  }
                }
              }
              adapter.notifyDataSetChanged();
              dialog.dismiss();
            } catch (JSONException e) {
              // Rows parsed before the failure stay in items and are shown, and no toast appears.
              adapter.notifyDataSetChanged();
              dialog.dismiss();
              MessageUtil.logError("error", e.toString());
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // The toast needs an attached activity, but the dialog is dismissed either way. items
            // is not cleared on this path, so the earlier rows stay.
            if (getActivity() != null)
              Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
            dialog.dismiss();
          }
        });
    titleRequest = request;
    AppController.getInstance().addToRequestQueue(request);
  }
}

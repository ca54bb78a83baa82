/*
 * Loads the user's saved favourites from the server and lists them in a RecyclerView. onCreate
 * sets up the toolbar, creates the adapter with the favourites list and the user id, and starts
 * loadFavourites. The response callback rebuilds that list from JSON, turning each entry into a
 * TreeNode with child nodes parsed from an embedded JSON string. Only then does it attach the
 * adapter.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.FavoritesAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.TreeNode;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FavoritesAdapter adapter;
    /**
     * Cleared and refilled on each response; handed to the adapter in onCreate before any data
     * arrives.
     */
    private ArrayList<TreeNode> favourites = new ArrayList<>();
    private SharedPreferences prefs;

    private void loadFavourites()
    {
        final ProgressDialog pDialog = new ProgressDialog(FavoritesActivity.this);
        pDialog.setMessage("Loading ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // A missing userId is sent as -1.
        StringRequest GsonRequest = new StringRequest(StringRequest.Method.GET, "http://api.example:8080/myprobuddy/get/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1), new Response.Listener<String>() {
            @Override
            public void onResponse(String szContent) {
                // Clearing first means a repeated load replaces the entries instead of appending
                // to them.
                if(favourites != null)
                    favourites.clear();
                try {
                    MessageUtil.logError("response", szContent);
                    JSONArray favouritesArray = new JSONArray(szContent);
                    for(int i=0;i<favouritesArray.length();i++)
                    {
                        JSONObject object = favouritesArray.getJSONObject(i);
                        String favourite = object.getString("favourite_title");
                        int id = object.getInt("id");
                        TreeNode favouriteNode = new TreeNode();
                        favouriteNode.setName(favourite);
                        // TreeNode setters are used as slots: favourite_title goes into name,
                        // topic into description, and the numeric id into the icon URL as text, so
                        // id 7 becomes "7".
                        favouriteNode.setIconUrl(id + "");
                        favouriteNode.setDescription(object.getString("topic"));
                        // content holds a second JSON array encoded as a string, which is parsed
                        // separately below.
                        String content = object.getString("content");
                        // Skipped when content is empty or the text "null" in any case, which
                        // getString returns for a JSON null; such favourites get no children.
                        if(content != null && !content.equalsIgnoreCase("") && !content.equalsIgnoreCase("null"))
                        {
                            ArrayList<TreeNode> cntArray = new ArrayList<>();
                            JSONArray cntArr = new JSONArray(content);
                            for(int j=0;j<cntArr.length();j++)
                            {
                                TreeNode node= new TreeNode();
                                JSONObject cntObj = cntArr.getJSONObject(j);
                                // Child slots: text1 to name, text2 to title, bold_text1 to url,
                                // bold_text2 to tag, and the optional url key to description, with
                                // "" when it is absent.
                                node.setName(cntObj.getString("text1"));
                                node.setTitle(cntObj.getString("text2"));
                                node.setUrl(cntObj.getString("bold_text1"));
                                node.setTag(cntObj.getString("bold_text2"));
                                node.setDescription(cntObj.has("url")?cntObj.getString("url"):"");
                                cntArray.add(node);
                            }
                            favouriteNode.setChildren(cntArray);
                        }
                        favourites.add(favouriteNode);
                    }
                    recyclerView.setAdapter(adapter);
                    pDialog.dismiss();
                } catch (JSONException e) {
                    recyclerView.setAdapter(adapter);
                    Toast.makeText(FavoritesActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    pDialog.dismiss();
                    MessageUtil.logError("error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FavoritesActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(GsonRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Favourites");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The adapter gets the userId read once here; a missing id is -1.
        adapter = new FavoritesAdapter(this, favourites,prefs.getLong("userId",-1));
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadFavourites();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}

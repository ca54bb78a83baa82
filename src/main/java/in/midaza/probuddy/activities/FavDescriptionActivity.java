/*
 * Shows the list of TreeNode rows passed in the intent's "array" extra, in a vertical RecyclerView
 * backed by FamilySourceAdapter. The toolbar's up arrow goes back.
 */
package in.midaza.probuddy.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.FamilySourceAdapter;
import in.midaza.probuddy.model2.TreeNode;

import java.util.ArrayList;

/** One favourite's rows (extra "array", from FavoritesAdapter), shown as on its topic tab. */
public class FavDescriptionActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Favourites");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The extra arrives as Serializable, so the cast is unchecked. A value that is not an
        // ArrayList fails right here, while a list holding other element types fails only when an
        // element is read.
        recyclerView.setAdapter(new FamilySourceAdapter(this, (ArrayList<TreeNode>) getIntent().getSerializableExtra("array")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After going back, the item is still passed to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

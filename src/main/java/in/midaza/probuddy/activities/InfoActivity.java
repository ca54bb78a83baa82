/*
 * Builds a text page entirely from intent extras: "title" goes to the toolbar, "InfoText" to the
 * body, and an optional "url" shows a link that opens it with ACTION_VIEW. Back and the toolbar's
 * up arrow both go to LookingForActivity with a slide animation.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import in.midaza.probuddy.R;

public class InfoActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView infoText, videoLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        final Intent intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(intent.getStringExtra("title"));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        infoText = (TextView) findViewById(R.id.info_text);
        infoText.setText(intent.getStringExtra("InfoText"));

        videoLink = (TextView) findViewById(R.id.info_video_link);
        // The link is shown only when a "url" extra is present; the URL itself is read when the
        // link is clicked.
        if (intent.hasExtra("url")) {
            videoLink.setVisibility(View.VISIBLE);
            videoLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url"))));
                }
            });
        } else {
            videoLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // the hub finished itself when it opened this page
        Intent intent = new Intent(this, LookingForActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This is called right after startActivity so that the slide animation applies to that
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Returns true for every menu item, so no item ever reaches the superclass.
        return true;
    }
}

/*
 * Plain screen that inflates activity_main and installs its toolbar as the support action bar with
 * a white "Home" title.
 */
package in.midaza.probuddy.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.midaza.probuddy.R;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;

    private void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Home");
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must follow setContentView, because findViewById has no layout to search before it.
        setupToolbar();
    }

}

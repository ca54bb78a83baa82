/*
 * Shows one personal-info graph, chosen by the "iden" extra, as tabbed pages from
 * PeriodPagerAdapter, with a matching toolbar title. The share action saves a screenshot, stores
 * it in MediaStore and offers it to other apps through a chooser.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.PeriodPagerAdapter;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.io.File;

public class PersonalInfoGraphDetails extends AppCompatActivity {

    private PeriodPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    String graphName;

    private void shareImage(String imagePath) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Vitality Tracker Personal Info Graph");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share Using"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paersonal_info_graph_details);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        // The same value picks the title below and is handed to the pager adapter; the title
        // checks ignore case, and a name matching none of them keeps the default title.
        graphName = getIntent().getStringExtra("iden");
        MessageUtil.logError("PI Graph Details","graph name:"+graphName);
        if (graphName.equalsIgnoreCase("weight")) {
            getSupportActionBar().setTitle("Weight");
        } else if (graphName.equalsIgnoreCase("BMI")) {
            getSupportActionBar().setTitle("BMI");
        } else if (graphName.equalsIgnoreCase("BP")) {
            getSupportActionBar().setTitle("Blood Pressure");
        } else if (graphName.equalsIgnoreCase("SUGAR_LEVEL")) {
            getSupportActionBar().setTitle("Sugar Level");
        } else if (graphName.equalsIgnoreCase("WAIST_HIP")) {
            getSupportActionBar().setTitle("Waist-Hip Ratio");
        } else if (graphName.equalsIgnoreCase("PULSE")) {
            getSupportActionBar().setTitle("Pulse");
        }
        pagerAdapter = new PeriodPagerAdapter(getSupportFragmentManager(), graphName, this);
        viewPager.setAdapter(pagerAdapter);

        // The tabs take their titles from the adapter, and linking them with the pager keeps the
        // selected tab and the shown page in step.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }


    /**
     * Home closes the screen. Share captures the whole screen with AppUtils.saveScreenshot and
     * shows a toast if MediaStore gives back no URI. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_share) {
            MessageUtil.showToast(this, "Preparing screenshot");
            File file = AppUtils.saveScreenshot(this);
            // A failed capture returns null and nothing further happens.
            if (file != null) {
                Bitmap b = BitmapFactory.decodeFile(file.getPath());
                String image = MediaStore.Images.Media.insertImage(getContentResolver(), b, "", "");
                if (image != null) {
                    shareImage(image);
                } else {
                    MessageUtil.showToast(this, "Unable to share screenshot");
                }
            }
        }
        return true;
    }
}

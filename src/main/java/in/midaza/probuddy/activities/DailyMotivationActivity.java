/*
 * Shows a paged gallery of motivation images from the server: a horizontal thumbnail strip and a
 * swipeable full-size pager, both backed by the same two lists. fetchMotivations asks for pageSize
 * records starting at offset. onResponse passes the body to parseResponse, which turns every
 * record's pictures into entries in imageUrls and motivationImages and advances offset. The first
 * response builds the adapters; later ones only notify them. More pages are requested when the
 * pager reaches the last image or the thumbnail strip is scrolled to its end. The loading flag
 * prevents overlapping requests, and offset < maxResults stops paging once the server's total is
 * reached.
 */
package in.midaza.probuddy.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.customview.TouchImageView;
import in.midaza.probuddy.model2.ToggleOption;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.FileDownloadTask;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMotivationActivity extends AppCompatActivity implements ResponseListener {

    private Toolbar			toolbar;
    private RecyclerView	thumbnailList;
    private ViewPager		imagePager;

    /**
     * Both adapters are created once in setupAdapters, on the first response that yields at least
     * one image, and they wrap the same lists this activity appends to.
     */
    private ThumbnailAdapter		thumbnailAdapter;
    private MotivationPagerAdapter	pagerAdapter;
    private LinearLayoutManager thumbLayoutManager;

    int selectedIndex = 0;

    /**
     * Index-aligned with imageUrls: entry i has the same URL as its label, plus the checked flag
     * that decides whether thumbnail i shows its overlay.
     */
    ArrayList<ToggleOption> motivationImages = new ArrayList<>();

    /**
     * Shared by reference with MotivationPagerAdapter and counted by
     * ThumbnailAdapter.getItemCount, so appending here and then notifying is how new pages appear.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    private ToggleOption currentImage = new ToggleOption();

    /**
     * pageSize is the record count per request, offset is the start of the next request, and
     * maxResults is the server's max_result. With 5 and a total of 12, requests go out with start
     * 0, 5 and 10. After the third response offset is 15, so offset < maxResults stops further
     * fetches.
     */
    private int pageSize = 5;
    private int offset = 0;
    private int maxResults = 0;

    /**
     * loading blocks a second request while one is in flight; firstLoad decides whether a response
     * builds the adapters or only notifies them.
     */
    private boolean loading = false;
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_motivation);

        initViews();

        // The reply arrives later through onResponse, so the listeners below are attached before
        // any adapter exists.
        fetchMotivations();

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires many times during one swipe, and only the loading flag
                // keeps the fetch below from being sent more than once.
                if (position >= 0) {

                    // On the last loaded image fetch the next page, otherwise highlight the matching thumbnail
                    if ((position == (imageUrls.size() - 1)) && !loading && ((offset < maxResults))) {

                        // Example: five images are loaded and the user reaches position 4 while
                        // offset 5 is below a max_result of 12, so the request for start=5 goes
                        // out.
                        fetchMotivations();
                    }
                    else {
                        thumbnailList.scrollToPosition(position);
                        // Clearing every flag before setting the one at position leaves exactly
                        // one thumbnail highlighted; notifyDataSetChanged then redraws the
                        // overlays.
                        for (int i = 0; i < motivationImages.size(); i++) {
                            motivationImages.get(i).setChecked(false);
                        }
                        motivationImages.get(position).setChecked(true);
                        thumbnailAdapter.notifyDataSetChanged();
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        thumbnailList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The end is on screen when the first visible position plus the visible child
                // count reaches the total. With 10 items, 4 children and first visible 6, 10 <= 10
                // triggers a fetch; dx > 0 limits this to scrolls toward the end.
                int totalItemCount = thumbLayoutManager.getItemCount();
                int visibleItemCount = thumbLayoutManager.getChildCount();
                int vissibleItem = thumbLayoutManager.findFirstVisibleItemPosition();

                if (dx > 0 && (!loading) && ((offset < maxResults)) && (totalItemCount <= (visibleItemCount + vissibleItem))) {
                    fetchMotivations();
                }

            }
        });

    }

    private void fetchMotivations() {

        // Cleared in parseResponse when the response arrives, or in onError when it fails.
        loading = true;
        // Request type 101 is the id onResponse checks before parsing.
        MessageUtil.showProgressDialog(this, "Please wait....");

        String url = "http://api.server.example:8080/myprobuddy/get/daily/motivation?record=" + pageSize + "&start=" + offset;
        MessageUtil.logError("daily motivation url", url);
        new ApiRequest().sendRequest(url, 101, this);
    }

    private void parseResponse(String response) {

        try {
            MessageUtil.logError("dailyMotivation Response", response);

            // Cleared before parsing, so a later scroll can request again even if the JSON below
            // throws.
            loading = false;

            JSONObject responseObj = new JSONObject(response);
            // optInt yields 0 when max_result is missing, which ends paging because offset is
            // never below 0.
            maxResults = responseObj.optInt("max_result");

            // Advanced before the status check, so even a non-success reply moves past that page.
            offset += pageSize;

            if (responseObj.optString("status").equalsIgnoreCase("success") && responseObj.has("data")) {

                JSONArray messageArray = responseObj.getJSONArray("data");
                int length = messageArray.length();

                for (int i = 0; i < length; i++) {

                    JSONObject messageObject = messageArray.getJSONObject(i);

                    // pic_url is a string holding a JSON array, so it is parsed a second time. One
                    // record can add several pictures, so imageUrls can grow faster than offset.
                    JSONArray imagesArray = new JSONArray(messageObject.getString("pic_url"));

                    for (int j = 0; j < imagesArray.length(); j++) {
                        JSONObject picObj = imagesArray.getJSONObject(j);
                        final String picUrl = picObj.getString("pic");

                        currentImage = new ToggleOption();
                        currentImage.setLabel(picUrl);
                        currentImage.setChecked(false);
                        // Appending to both lists in the same step keeps index i pointing at the
                        // same picture in each.
                        motivationImages.add(currentImage);

                        imageUrls.add(picUrl);
                    }

                }

                // Later pages only need a notify, because the adapters already hold these same
                // lists.
                if (!firstLoad) {
                    thumbnailAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                }
                else {
                    firstLoad = false;
                    setupAdapters();
                }
            }
            else {
                loading = false;
                MessageUtil.dismissProgressDialog();
                // getString throws when reason is absent; the catch below then handles it, and no
                // toast is shown.
                Toast.makeText(this, responseObj.getString("reason"), Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapters() {

        if (imageUrls.size() > 0) {
            thumbLayoutManager = new LinearLayoutManager(this);
            thumbLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            thumbnailList.setLayoutManager(thumbLayoutManager);

            thumbnailAdapter = new ThumbnailAdapter(motivationImages);
            thumbnailList.setAdapter(thumbnailAdapter);

            pagerAdapter = new MotivationPagerAdapter(this, imageUrls);
            imagePager.setAdapter(pagerAdapter);
        }
    }

    private void initViews() {

        thumbnailList = (RecyclerView) findViewById(R.id.selImageRV);

        imagePager = (ViewPager) findViewById(R.id.picsVP);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Daily Motivation");
        toolbar.setTitleTextColor(Color.WHITE);
        // Installing the toolbar as the action bar makes the up arrow arrive as android.R.id.home
        // in onOptionsItemSelected.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onError(VolleyError error, int requestTypeId) {

        // Clearing loading lets the next scroll retry the same offset, since offset only advances
        // in parseResponse.
        loading = false;
        MessageUtil.dismissProgressDialog();
        error.printStackTrace();

        String message = "Something went wrong, please try again";

        // NoConnectionError and TimeoutError get their own messages; any other failure keeps the
        // generic text.
        if (error != null) {
            if (error instanceof NoConnectionError) {
                message = "Unable to connect to internet";
            }
            else if (error instanceof TimeoutError) {
                message = "Internet might be slow, please try again";
            }
        }

        MessageUtil.showToast(this, message);
    }

    @Override
    public void onResponse(Object response, int requestTypeId) {

        // The dialog is dismissed for any request type; only id 101 is parsed, and a null body is
        // ignored.
        MessageUtil.dismissProgressDialog();

        if (requestTypeId == 101) {
            if (response != null) {
                parseResponse(response.toString());
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.motivation_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_motivation_share:
                // The bound check covers the case with no pages, where getCurrentItem is 0 and the
                // list is empty.
                if (imagePager.getCurrentItem() < imageUrls.size()) {
                    new FileDownloadTask(this, "motivation image").execute(imageUrls.get(imagePager.getCurrentItem()));
                }
                return true;

            case R.id.action_personalinfo:
                startActivity(new Intent(this, AllPersonalInfoGrid.class));
                return true;

            case android.R.id.home:
                finish();
                return true;

            case R.id.action_weekly_report:
                startActivity(new Intent(this, WeeklyReportActivity.class));
                return true;

            default:
                return true;
        }
    }

    /**
     * Binds one thumbnail per image. items holds the activity's motivationImages list, and binding
     * and counting read the activity's lists directly.
     */
    class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ToggleOption> items;

        public ThumbnailAdapter(ArrayList<ToggleOption> images) {
            this.items = images;
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            View view = LayoutInflater.from(DailyMotivationActivity.this).inflate(R.layout.dailymotivation_image_list_item, arg0, false);
            return new ThumbnailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindViewHolder((ThumbnailViewHolder) holder, position);
        }

        public void bindViewHolder(final ThumbnailViewHolder holder, final int position) {

            // imageLoader is the activity field that MotivationPagerAdapter.instantiateItem
            // assigns and initialises.
            imageLoader.displayImage(motivationImages.get(position).getLabel(), holder.thumbnail, AppUtils.createImageOptions(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    holder.progressBar.setVisibility(View.GONE);
                }

            });

            holder.overlay.setVisibility(motivationImages.get(position).isChecked() ? View.VISIBLE : View.GONE);

            // The tap moves the pager and re-marks only this thumbnail. The overlays are redrawn
            // on the strip's next notifyDataSetChanged, such as the one in the pager's scroll
            // callback.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    selectedIndex = position;
                    imagePager.setCurrentItem(position);

                    for (int i = 0; i < motivationImages.size(); i++) {
                        motivationImages.get(i).setChecked(false);
                    }
                    motivationImages.get(position).setChecked(true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // imageUrls has the same length as motivationImages because parseResponse appends to
            // both together.
            return imageUrls.size();
        }

        class ThumbnailViewHolder extends RecyclerView.ViewHolder {

            ImageView		thumbnail;
            RelativeLayout	overlay;
            ProgressBar		progressBar;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.daily_motivation_list_img);
                overlay = (RelativeLayout) itemView.findViewById(R.id.parent);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Shows each image, zoomable, in its own page. The constructor replaces the field's empty list
     * with the activity's list, so later appends appear after notifyDataSetChanged.
     */
    public class MotivationPagerAdapter extends PagerAdapter {

        ArrayList<String>	imageUrls	= new ArrayList<String>();
        Context				context;

        LayoutInflater		inflater;

        public MotivationPagerAdapter(Context context, ArrayList<String> imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key from instantiateItem is the inflated page view itself, so an identity check
            // is enough; destroyItem casts the same object to LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View itemView = inflater.inflate(R.layout.dialy_motivation_viewpager, container, false);

            final TouchImageView zoomImage = (TouchImageView) itemView.findViewById(R.id.zoomIV);

            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            // Each new page fetches the ImageLoader singleton, initialises it with the app config
            // and stores it in the field that the thumbnail adapter also uses.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(AppUtils.createImageLoaderConfig(getApplicationContext()));

            imageLoader.displayImage(imageUrls.get(position), zoomImage, AppUtils.createImageOptions(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    progressBar.setVisibility(View.GONE);

                }

            });

            ((ViewPager) container).addView(itemView);
            // The page view doubles as the key that ViewPager later passes to isViewFromObject and
            // destroyItem.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }

    /**
     * Shared by both adapters and assigned in MotivationPagerAdapter.instantiateItem.
     */
    ImageLoader imageLoader;
}

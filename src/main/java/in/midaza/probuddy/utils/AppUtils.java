/*
 * Gathers static helpers for an Android app: time parsing and UTC formatting of millisecond
 * values, date, time and list picker dialogs that write the choice back into a view or model,
 * screenshot capture to JPEG files in the public Pictures folder, Volley error toasts, permission
 * checks and image loader settings. The methods keep no shared state, and each call builds its own
 * formatters, dialogs and bitmaps. Values from parseTime, formatTime, getTimeOfDay and
 * getTodayAtTime all count milliseconds from midnight UTC, so they can be passed between one
 * another. Both screenshot methods end in writeJpeg, and the list capture joins its parts through
 * stackBitmaps.
 */
package in.midaza.probuddy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.QuotientActivityAdapter;
import in.midaza.probuddy.customview.CustomDialogs;
import in.midaza.probuddy.model2.ActivityItem;
import in.midaza.probuddy.model2.Booking;
import in.midaza.probuddy.model2.TestResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds only static methods and no fields, so callers never need an instance.
 */
public class AppUtils {


    /**
     * Returns end minus start in milliseconds, unchanged. The whole hours are worked out only for
     * the log and are truncated toward zero, so a difference of 9000000 ms logs 2 hours and still
     * returns 9000000.
     */
    public static long getTimeDifference(long end, long start) {
        MessageUtil.logError("current time", end + " ");
        MessageUtil.logError("Last open", start + " ");
        long diff = end - start;
        MessageUtil.logError("Diffference", diff + " ");
        int hours = (int) (diff / (1000 * 60 * 60));
        MessageUtil.logError("Hours", hours + " ");
        return diff;
    }


    /**
     * Parses a 12-hour "hh:mm a" string in UTC. With no date in the pattern the result falls on
     * the epoch day, so it equals milliseconds since midnight: "02:30 PM" gives 14 × 3600000 + 30
     * × 60000 = 52200000. formatTime turns that value back into the same text. The AM/PM marker is
     * read in the device's default language.
     */
    public static long parseTime(String dateString){
        SimpleDateFormat dateFormat = new SimpleDateFormat ("hh:mm a");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Long timeInMilliseconds = null;
        try {
            Date mDate = dateFormat.parse(dateString);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("Time",timeInMilliseconds.toString());
        return timeInMilliseconds;
    }
    /**
     * Builds, but does not show, a 12-hour time picker preset to the current local hour and
     * minute.
     */
    public static TimePickerDialog createTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(context, R.style.TimePickerTheme, listener, hour, minute, false);
        // The title feature has to be requested before the window gets its content, so this call
        // must stay ahead of show().
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Draws the three bitmaps one under another on a new canvas whose width comes from the top
     * bitmap, so a wider lower bitmap is cut at that edge. With heights 100, 300 and 900 the
     * result is 1300 tall, and the parts start at y = 0, 100 and 400.
     */
    public static Bitmap stackBitmaps(Bitmap topBitmap,
                                         Bitmap bottomBitmap, Bitmap listBitmap) {
        int height = topBitmap.getHeight() + bottomBitmap.getHeight() + listBitmap.getHeight();
        Bitmap combinedBitmap = Bitmap.createBitmap(topBitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(topBitmap, 0f, 0f, null);
        canvas.drawBitmap(bottomBitmap, 0f, topBitmap.getHeight(), null);
        canvas.drawBitmap(listBitmap, 0f, topBitmap.getHeight() + bottomBitmap.getHeight(), null);
        return combinedBitmap;
    }
    /**
     * Captures the window's root view into a JPEG under the public Pictures folder, named from the
     * current time, and returns its File.
     */
    public static File saveScreenshot(Activity activity) {
        Date now = new Date();
        // The hh field uses the 12-hour clock, and the name carries no AM/PM marker.
        String date = new SimpleDateFormat("dd-MM-yyyy_hh:mm:ss").format(now);
        File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/My Wellness Hub");
        // A failed mkdirs is only logged, and the method goes on to the write.
        if (!myDirectory.exists()) {
            if (!myDirectory.mkdirs()) {
                Log.d("Directory Creation Err", "Failed Failed");
            }
        }
        File imageFile = null;
        try {
            String mPath = myDirectory.getPath() + "/image-" + date + ".jpg";
            MessageUtil.logError(activity.getClass().getSimpleName(), "Screenshot Path:" + mPath);
            View v1 = activity.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The cache bitmap is copied before the next line disables the cache, because
            // disabling it releases the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            // imageFile is set before writing, so a failed write still returns this File. Null
            // comes back only when the failure happens earlier.
            imageFile = new File(mPath);
            writeJpeg(bitmap, imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Builds one image of the toolbar, the layout under it and every adapter row, including rows
     * not on screen. It then saves the image the same way saveScreenshot does and returns the
     * File.
     */
    public static File captureListScreenshot(Context context, Toolbar toolbar, RelativeLayout relativeLayout, RecyclerView listView, QuotientActivityAdapter adapter) {
        List<ActivityItem> activityItems = adapter.activities;
        File imageFile = null;
        Date now = new Date();
        String date = new SimpleDateFormat("dd-MM-yyyy_hh:mm:ss").format(now);
        File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/My Wellness Hub");
        String imagePath = myDirectory.getPath() + "/image-" + date + ".jpg";
        if (!myDirectory.exists()) {
            if (!myDirectory.mkdirs()) {
                Log.d("Directory Creation Err", "Failed Failed");
            }
        }
        try {
            toolbar.setDrawingCacheEnabled(true);
            Bitmap toolbarBitmap = toolbar.getDrawingCache();
            // Crops the toolbar's cache to its measured size and copies it before the next line
            // releases the cache. The layout below gets the same treatment.
            Bitmap toolbarSnapShot = Bitmap.createBitmap(toolbarBitmap, 0, 0, toolbar.getMeasuredWidth(), toolbar.getMeasuredHeight());
            toolbar.setDrawingCacheEnabled(false);
            relativeLayout.setDrawingCacheEnabled(true);
            Bitmap graphsBitmap = relativeLayout.getDrawingCache();
            Bitmap graphsSnapShot = Bitmap.createBitmap(graphsBitmap, 0, 0, relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());
            relativeLayout.setDrawingCacheEnabled(false);
            Bitmap bitmap = null;
            if (adapter != null) {
                // Each row is rendered off screen: a fresh holder is created and bound, measured
                // to the list's exact width with free height, laid out, and drawn into its drawing
                // cache.
                int size = adapter.getItemCount();
                int height = 0;
                Paint paint = new Paint();
                int iHeight = 0;
                // This LruCache does not override sizeOf, so each entry counts as one and
                // cacheSize caps the number of rows, not kilobytes. A 256 MB heap gives 262144 / 8
                // = 32768 entries.
                final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                final int cacheSize = maxMemory / 8;
                LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);
                for (int i = 0; i < size; i++) {
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(listView, adapter.getItemViewType(i));
                    adapter.onBindViewHolder(holder, i);
                    // After binding, the icon is replaced by the item's own bitmap, or by the app
                    // icon when the item has none. The cast expects every view type to produce an
                    // ActivityViewHolder.
                    if (activityItems.get(i).getImage()!=null) {
                        ((QuotientActivityAdapter.ActivityViewHolder) holder).icon.setImageBitmap(activityItems.get(i).getImage());
                    } else {
                        ((QuotientActivityAdapter.ActivityViewHolder) holder).icon.setImageResource(R.drawable.probuddy_app_icon);
                    }

                    // UNSPECIFIED lets each row take its full content height rather than a height
                    // the list would impose.
                    holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(listView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                    holder.itemView.setDrawingCacheEnabled(true);
                    holder.itemView.buildDrawingCache();
                    Bitmap drawingCache = holder.itemView.getDrawingCache();
                    if (drawingCache != null) {
                        bitmaCache.put(String.valueOf(i), drawingCache);
                    }
                    height += holder.itemView.getMeasuredHeight();
                    height+=3; // adding divider height
                }

                // The canvas height adds 3 px per row, while the drawing loop below moves down by
                // the row height only. Four rows of 50 px give a 212 px canvas, with rows at y =
                // 0, 50, 100 and 150 and white below them.
                Bitmap bigBitmap = Bitmap.createBitmap(listView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
                Canvas bigCanvas = new Canvas(bigBitmap);
                // White fills the space the rows do not cover, because a new ARGB_8888 bitmap
                // starts out transparent.
                bigCanvas.drawColor(Color.WHITE);
                for (int i = 0; i < size; i++) {
                    Bitmap b = bitmaCache.get(String.valueOf(i));
                    bigCanvas.drawBitmap(b, 0f, iHeight, paint);
                    iHeight += b.getHeight();
                    // Each row bitmap is recycled once drawn, so it cannot be used again after
                    // this loop.
                    b.recycle();
                }
                // The toolbar snapshot's width sets the final width, as stackBitmaps explains.
                bitmap = AppUtils.stackBitmaps(toolbarSnapShot, graphsSnapShot, bigBitmap);
            }
            imageFile = new File(imagePath);
            writeJpeg(bitmap, imageFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile;
    }


    /** Writes the bitmap to the file as a JPEG; the file is closed also when writing fails. */
    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        // The stream is opened outside the try, so if opening fails there is nothing to close.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            int quality = 80;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Formats today in the device's time zone as "dd-MMM-yyyy", unlike the UTC formatters in this
     * class, and logs it.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(calendar.getTime());
        MessageUtil.logError("Current Date", formattedDate);
        return formattedDate;
    }

    /**
     * Formats in UTC, so the day shown for a value does not shift with the device's zone.
     */
    public static String formatDate(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        java.sql.Date mDate = new java.sql.Date(date);
        return dateFormat.format(mDate);
    }

    public static void showNoInternetToast(Context context) {
        Toast.makeText(context, "No Internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a date picker that starts at today and writes "day/month/year" into the field. Future
     * days cannot be chosen.
     */
    public static void showDatePicker(final Context context, final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, R.style.DialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // DatePicker months count from 0, hence i1 + 1: month index 2 is written as 3. Day
                // and month are not padded.
                String date = i2 + "/" + (i1 + 1) + "/" + i;
                editText.setText(date);
                Log.e("Date", i2 + "/" + (i1 + 1) + "/" + i);
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Lists the given strings in a dialog built by CustomDialogs, writes the tapped one into the
     * field and dismisses the dialog.
     */
    public static void showListPicker(final Context context, final EditText editText, final String[] items) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.number_list, null);
        String[] options = items;

        final Dialog dialog = CustomDialogs.createDialog(context, dialogView);
        ListView numberList = (ListView) dialog.findViewById(R.id.numberList);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, options);
        numberList.setAdapter(adapter);
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // items and options are the same array, so position i picks the text that was
                // tapped.
                editText.setText("" + items[i]);
                dialog.dismiss();
            }
        });


    }
    /**
     * Offers the assessment options from resources. The tapped position becomes the score and its
     * text the comment of testResults[index], and the text is also shown.
     */
    public static void showAssessmentPicker(final Context context, final TextView editText, final int index, final ArrayList<TestResult> testResults) {


        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.number_list, null);
        final String[] options = context.getResources().getStringArray(R.array.assessment_test_options);

        final Dialog dialog = CustomDialogs.createDialog(context, dialogView);
        ListView numberList = (ListView) dialog.findViewById(R.id.numberList);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, options);
        numberList.setAdapter(adapter);
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The score is the list position, so the order of R.array.assessment_test_options
                // defines the scores: the first option scores 0.
                testResults.get(index).setScore(i);
                testResults.get(index).setComment(""+options[i]);
                editText.setText("" + options[i]);
                dialog.dismiss();
            }
        });


    }

    /**
     * Lets the user swap one field of bookings[index] for a value from options, and keeps options
     * as the pool of values not in use. type selects the field, in any case: "a" avatar URL, "b"
     * phone, "c" email, "d" address. Any other type only updates the text view.
     */
    public static void showOptionPicker(final Context context, final TextView textView, final String type,final ArrayList<String> options,final ArrayList<Booking> bookings,final int index,String text) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.number_list, null);
        final Dialog dialog = CustomDialogs.createDialog(context, dialogView);
        dialog.setCanceledOnTouchOutside(true);
        ListView numberList = (ListView) dialog.findViewById(R.id.numberList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item,options );
        numberList.setAdapter(adapter);

        // text is the field's value before the pick, and it goes back into the pool once replaced.
        final String data = text;
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                textView.setText("" + options.get(i));
                if(type.equalsIgnoreCase("a")){
                    bookings.get(index).setAvatarUrl(options.get(i));
                    // The old value returns to the pool only when it is non-empty, differs from
                    // the new one ignoring case, and is not already in the pool.
                    if(data.length()>0
                            && !data.equalsIgnoreCase(bookings.get(index).getAvatarUrl())
                            && !options.contains(data)){
                        options.add(data);
                    }
                }else if(type.equalsIgnoreCase("b")){
                    bookings.get(index).setPhone(options.get(i));
                    if(data.length()>0
                            && !data.equalsIgnoreCase(bookings.get(index).getPhone())
                            && !options.contains(data)){
                        options.add(data);
                    }
                }else if(type.equalsIgnoreCase("c")){
                    bookings.get(index).setEmail(options.get(i));
                    if(data.length()>0
                            && !data.equalsIgnoreCase(bookings.get(index).getEmail())
                            && !options.contains(data)){
                        options.add(data);
                    }
                }else if(type.equalsIgnoreCase("d")){
                    bookings.get(index).setAddress(options.get(i));
                    if(data.length()>0
                            && !data.equalsIgnoreCase(bookings.get(index).getAddress())
                            && !options.contains(data)){
                        options.add(data);
                    }
                }
                // Removes the picked entry from the caller's list, in place. add appends at the
                // end, so position i still points to the picked entry. With ["x", "y"], old value
                // "z" and "x" tapped, the list becomes ["x", "y", "z"] and then ["y", "z"].
                options.remove(i);
                dialog.dismiss();
            }
        });


    }

    /**
     * Prints the error and shows the no-internet toast only when no HTTP response arrived and the
     * error is a NoConnectionError. Other errors show nothing.
     */
    public static void showNetworkError(Context context, VolleyError error){
        error.printStackTrace();
        // This uses equals, not instanceof, so only the exact class NoConnectionError counts and its subclasses
        // show no toast.
        if(error.networkResponse==null && error.getClass().equals(NoConnectionError.class)){
            showNoInternetToast(context);
        }
    }


    /**
     * Requests the permission when it is not yet granted. The context must be an Activity, because
     * it is cast for the rationale check and for the request, and the result comes back to it with
     * id as the request code.
     */
    public static void requestPermission(Context context, String permission, int id) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{permission}, id);
            }
        }
    }
    /**
     * Opens the system chooser to send the image at uri, with the title as subject and fixed body
     * text.
     */
    public static void shareImage(Context context, String title, Uri uri){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, "motivation images");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Shows a toast whose text depends on the error type, falling back to a general message for
     * any other error.
     */
    public static void showErrorMessage(VolleyError error, Context context){
        error.printStackTrace();
        String msg = "Something went wrong, please try again";
        if (error != null) {
            // These use instanceof, so subclasses match too. NoConnectionError is tested first and wins when both
            // would match.
            if (error instanceof NoConnectionError) {
                msg = "Unable to connect to internet, please try again";
            } else if (error instanceof TimeoutError) {
                msg = "Internet might be slow, please try again";
            }
        }
        MessageUtil.showToast(context, msg);
    }

    /**
     * True only for PERMISSION_GRANTED, so a denied permission gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Setting the zone changes only calendar fields, not the instant, so this returns the same
     * value as System.currentTimeMillis at that moment.
     */
    public static long getCurrentTimeMillis() {
        Calendar calendarVisitTime = Calendar.getInstance();
        calendarVisitTime.setTimeZone(TimeZone.getDefault());
        return calendarVisitTime.getTime().getTime();
    }
    /**
     * Builds, but does not show, a full-width untitled dialog centred on screen with the
     * add-activity layout.
     */
    public static Dialog createAddActivityDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_new_activity);
        // Copying the window's current attributes first keeps everything except the width, height
        // and gravity set below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // Not cancelable, so the back key does not close it. It closes only through dismiss or
        // cancel calls.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Inverse of parseTime: formats milliseconds in UTC as "hh:mm a", so 52200000 gives "02:30 PM"
     * in English.
     */
    public static String formatTime(long date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        java.sql.Date mDate = new java.sql.Date(date);
        return dateFormat.format(mDate);
    }
    /**
     * Works like showDatePicker, but past days cannot be chosen. The minimum is the current
     * moment, so today stays selectable.
     */
    public static void showFutureDatePicker(final Context context, final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, R.style.DialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                String date = i2 + "/" + (i1 + 1) + "/" + i;
                editText.setText(date);
                Log.e("Date", i2 + "/" + (i1 + 1) + "/" + i);
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        dialog.show();
    }

    /**
     * Loading and failure show the same placeholder. Images are cached in memory and on disk,
     * follow EXIF orientation and are scaled to the exact target size.
     */
    public static DisplayImageOptions createImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.preview_loader)
                .showImageOnFail(R.drawable.preview_loader)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .build();
        return options;
    }

    public static ImageLoaderConfiguration createImageLoaderConfig(Context context){
        ImageLoaderConfiguration config = null;
        try {
            // LIFO serves the newest display request first, and only one size of each image is
            // kept in the memory cache.
            config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .threadPoolSize(10)
                    .build();
        }catch (Exception e){
            // no configuration is returned when building fails
        }
        return  config;
    }

    /**
     * Formats in UTC with no year, joining formatDate's day and month with formatTime's clock.
     */
    public static String formatDateTime(long date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM hh:mm a");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        java.sql.Date mDate = new java.sql.Date(date);
        return dateFormat.format(mDate);
    }

    /**
     * Shows a 12-hour time picker that starts at the current time and writes the choice as hour,
     * two-digit minute and the AM/PM marker, a form parseTime can read back.
     */
    public static void showTimePicker(Context context,final EditText mSelectedTime) {
        final Calendar calender = Calendar.getInstance();

        new TimePickerDialog(context,R.style.DialogStyle, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view,
                                  int hourOfDay, int minute) {
                String AM_PM = "";
                // Only hour and minute are set on the calendar, so AM_PM and HOUR follow from
                // hourOfDay.
                calender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calender.set(Calendar.MINUTE, minute);
                // The device language's markers, as parseTime reads the field in that language.
                if (calender.get(Calendar.AM_PM) == Calendar.AM) {
                    AM_PM = new DateFormatSymbols().getAmPmStrings()[Calendar.AM];
                } else if (calender.get(Calendar.AM_PM) == Calendar.PM) {
                    AM_PM = new DateFormatSymbols().getAmPmStrings()[Calendar.PM];
                }
                String hour = "";
                // Calendar.HOUR is 0 for both midnight and noon, so 0 is shown as 12. Hour 0 with
                // minute 5 becomes "12:05 AM", and 13:07 becomes "1:07 PM" (in English).
                if (calender.get(Calendar.HOUR) == 0) {
                    hour = "12";
                } else {
                    hour = "" + calender.get(Calendar.HOUR);
                }
                Log.d("Time:", hour + " : " + minute + " " + AM_PM);
                // Minutes under 10 get a leading zero, so 5 becomes ":05".
                if(minute<10){
                    mSelectedTime.setText(hour + ":0" + minute
                            + " " + AM_PM);
                }else {
                    mSelectedTime.setText(hour + ":" + minute
                            + " " + AM_PM);
                }
            }
        }, calender.get(Calendar.HOUR_OF_DAY),
                calender.get(Calendar.MINUTE), false).show();
    }

    /**
     * Formats a duration in ms as "mm:ss" in UTC, so no zone offset is added: 125000 gives
     * "02:05". Only the minute field is shown, so 3725000 (1 h 2 min 5 s) also gives "02:05".
     */
    public static String formatMinutesSeconds(long date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        java.sql.Date mDate = new java.sql.Date(date);
        return dateFormat.format(mDate);
    }
    // Adds the given duration to the start of the current UTC day
    public static long getTodayAtTime(long time) {
        // Splitting time into whole days and a remainder and joining them again gives back time,
        // even for negative input, so the result is the start of today plus time. At 129600000
        // (1.5 days) with time 3600000, the result is 129600000 − 43200000 + 0 + 3600000 =
        // 90000000.
        long date = System.currentTimeMillis();
        long day = time / 86400000;
        long tod = time % 86400000;
        return date - getTimeOfDay(date) + day * 86400000 + tod;
    }
    /**
     * Milliseconds since the last UTC midnight: 0 to 86399999 for non-negative input, and a
     * negative remainder for negative input.
     */
    public static long getTimeOfDay(long timeMillis) {
        return timeMillis % 86400000;
    }
}

/*
 * Downloads one file over HTTP on a background thread while a horizontal progress dialog shows the
 * percentage, then hands the saved file's Uri to AppUtils.shareImage, or shows a toast on failure.
 * The AsyncTask lifecycle sets the order: onPreExecute shows the dialog, doInBackground copies the
 * stream into the public Downloads folder, onProgressUpdate moves the bar, and onPostExecute
 * closes the dialog and acts on the result. The URL passed to execute is the one downloaded, while
 * the constructor's URL is the one passed on for sharing.
 */
package in.midaza.probuddy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, Uri> {

    private ProgressDialog progressDialog;

    private Context context;
    private String url;

    public FileDownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Downloading file to share...");
    }

    /**
     * Returns null for a non-200 response, a folder that can't be created, cancellation or any
     * exception; only a fully copied stream yields a file Uri.
     */
    private Uri downloadFile(String sUrl) {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection conn = null;
        Uri imageUri = null;

        try {
            URL url = new URL(sUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // Is -1 when the server sends no length, which turns progress reporting off in the
            // loop below.
            int fileLength = conn.getContentLength();

            // download the file
            input = conn.getInputStream();

            File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "motivation");
            if (!fileDir.exists()) {
                boolean creation = fileDir.mkdirs();
                if (!creation) {
                    return null;
                }
            }

            String path = url.getPath();
            // For a path "/img/quote.jpg" this gives "quote.jpg" and extension "jpg", so the file
            // is saved as "<current millis>.jpg"; with no dot, the name ends in a bare ".".
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            int dot = fileName.lastIndexOf('.');
            String extension = dot >= 0 ? fileName.substring(dot + 1) : "";

            File newFile = new File(fileDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + "." + extension);
            output = new FileOutputStream(newFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            imageUri = Uri.fromFile(newFile);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (conn != null)
                conn.disconnect();
        }

        return imageUri;
    }

    @Override
    protected Uri doInBackground(String... sUrl) {
        // Only the first argument is used.
        return downloadFile(sUrl[0]);
    }

    @Override
    protected void onPostExecute(Uri imageUri) {
        super.onPostExecute(imageUri);
        progressDialog.cancel();
        if (imageUri != null) {
            AppUtils.shareImage(context, url, imageUri);
        } else {
            Toast.makeText(context, "Can't share at the moment. Try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        progressDialog.setIndeterminate(false);
        // Progress arrives as a percentage, so the bar's maximum is fixed at 100.
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }
}

/*
 * Shows toasts, snackbars and one shared blocking progress dialog, and writes error logs only when
 * a debug switch is on. The dialog is a single static instance: showProgressDialog replaces it on
 * every call, and dismissProgressDialog closes whichever one is current.
 */
package in.midaza.probuddy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class MessageUtil {
    private static boolean debugEnabled;

    // Loading
    static ProgressDialog progressDialog;

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Writes nothing unless debugEnabled is true.
     */
    public static void logError(String TAG, String text) {
        if (debugEnabled) {
            Log.e(TAG, text);
        }
    }

    /**
     * Any dialog already present is dismissed before a new one is built for the given context, so
     * two calls in a row leave only the second message on screen. setCancelable(false) stops a
     * back press from closing it, so callers must call dismissProgressDialog.
     */
    public static void showProgressDialog(Context context, String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressDrawable(new ColorDrawable(Color.BLUE));
            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);
            if (progressDialog.isShowing()) {
                return;
            }
        } else {
            progressDialog.dismiss();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressDrawable(new ColorDrawable(Color.BLUE));
            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.show();
    }
}

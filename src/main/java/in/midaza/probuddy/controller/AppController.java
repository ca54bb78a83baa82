/*
 * Application class that keeps a process-wide handle to itself and a lazily built Volley queue.
 * The queue's HurlStack passes every URL through rewriteUrl, the method RsaKeyFetcher also calls
 * directly, so both paths reach the same backend base.
 */
package in.midaza.probuddy.controller;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import in.midaza.probuddy.R;

/**
 * The application: holds Volley's request queue. Every request for the backend's hosts
 * (http://*.example:8080/..., https://*.example/...) is sent to the base URL of the setting
 * backend_url (string resource; the system property backend_url overrides it).
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    public static synchronized AppController getInstance() {
        // Null until onCreate has run.
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public String rewriteUrl(String url) {
        String base = System.getProperty("backend_url", getString(R.string.backend_url));
        // Matches a scheme, a host ending in .example and an optional port, only when / or the end
        // follows; with port 8080 and path /a/b the result is base then /a/b. base is a regex
        // replacement, so a $ or backslash in it is read specially.
        return url.replaceFirst("^https?://[^/]*\\.example(:\\d+)?(?=/|$)", base);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return AppController.this.rewriteUrl(originalUrl);
                }
            });
            mRequestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()), new BasicNetwork(stack));
            // start launches the dispatcher threads; the queue is built once and reused
            // afterwards.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}

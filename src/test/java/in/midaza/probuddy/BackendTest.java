package in.midaza.probuddy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import backend.BackendServer;

import in.midaza.probuddy.controller.AppController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Base of the tests that talk to the backend replacement: one fresh server per test, found through backend_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("backend_url", server.url());
        // the host's network, as a device on Wi-Fi reports it (NetworkHelper checks its type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // a fresh app process: no broadcast receivers of earlier tests
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @org.junit.After
    public void stopBackend() {
        // no answer of this test's requests reaches a later test
        AppController.getInstance().getRequestQueue().cancelAll(r -> true);
        server.stop();
    }

    /** Posts a form to an endpoint of the backend replacement, as the app would, and returns its JSON answer. */
    protected JSONObject post(String endpoint, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/myprobuddy/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** A registered user, logged in as LoginActivityy leaves the prefs; returns the prefs. */
    protected SharedPreferences loggedIn(String nickname) throws Exception {
        JSONObject user = post("create/user", "nickname", nickname, "email", nickname.toLowerCase() + "@mail.example",
                "password", "secret1");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        prefs.edit().putString("name", nickname).putString("email", user.getString("email"))
                .putLong("userVideoCredits", user.getLong("video_credit")).putString("hashPassword", user.getString("password"))
                .putLong("userId", user.getLong("user_id")).putBoolean("isLoggedIn", true)
                .putBoolean("isPsychologist", true).commit();
        return prefs;
    }

    /** Idles the main looper until every request the app has queued has been answered and its answer delivered. */
    protected static void answered() throws Exception {
        java.util.Set<?> pending = ReflectionHelpers.getField(AppController.getInstance().getRequestQueue(), "mCurrentRequests");
        waitFor(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }

    /** Idles the main looper until the condition holds (Volley delivers its answers there); a view not there yet is not yet. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // e.g. a list whose adapter is set when the answer arrives
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }
}

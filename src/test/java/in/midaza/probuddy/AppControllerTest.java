/*
 * Checks that a Volley request queued through AppController for the production create-user URL is
 * answered by the per-test backend replacement, while URLs on other hosts pass through rewriteUrl
 * unchanged. The test builds a form POST as an anonymous StringRequest and idles the main looper
 * until either listener fills the one-slot answer array. It then reads the server's users table to
 * confirm the stored record.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.controller.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AppControllerTest extends BackendTest {

    @Test
    public void sendsTheCodesBackendHostsToTheBackendUrl() throws Exception {
        // A one-element array lets the anonymous listeners write the answer while the local stays
        // effectively final; null means no answer yet, which is what waitFor polls for.
        final String[] answer = new String[1];
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://prod.api.example:8080/myprobuddy/create/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        answer[0] = response;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The "error " prefix lets a failure end the wait too, and then fail the
                // startsWith check with the error shown as the assertion message.
                answer[0] = "error " + error;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams supplies the form body of the POST; these three fields are what the
                // create-user endpoint stores.
                Map<String, String> params = new HashMap<>();
                params.put("email", "asha@mail.example");
                params.put("password", "secret1");
                params.put("nickname", "Asha");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        waitFor(() -> answer[0] != null);
        // A JSON object answer begins with "{"; passing the answer as the message shows what came
        // back when it does not.
        assertTrue(answer[0], answer[0].startsWith("{"));
        JSONObject users = server.table("users");
        assertEquals(1, users.length());
        // The users table is keyed by id, so its single entry is reached through its first key
        // rather than a known id.
        assertEquals("asha@mail.example", users.getJSONObject(users.keys().next()).getString("email"));
        // other hosts are left alone
        assertEquals("https://www.youtube.com/x", AppController.getInstance().rewriteUrl("https://www.youtube.com/x"));
    }
}

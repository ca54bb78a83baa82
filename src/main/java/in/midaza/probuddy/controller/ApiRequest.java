/*
 * Wraps Volley's StringRequest so each response or error reaches a ResponseListener together with
 * the caller's request id, which lets one listener tell several requests apart. Requests go on
 * AppController's shared queue, whose stack rewrites the backend host.
 */
package in.midaza.probuddy.controller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** Sends a request through Volley: GET without params, POST form with params. */
public class ApiRequest {

    public void sendRequest(String url, int requestId, ResponseListener listener) {
        sendRequest(url, requestId, null, listener);
    }

    public void sendRequest(String url, final int requestId, final HashMap<String, String> params,
                            final ResponseListener listener) {
        // A null map means GET; any map, even an empty one, makes a POST whose form body Volley
        // builds from getParams.
        StringRequest request = new StringRequest(params == null ? Request.Method.GET : Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this on the main thread by default, as it does the error
                        // callback below.
                        listener.onResponse(response, requestId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error, requestId);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}

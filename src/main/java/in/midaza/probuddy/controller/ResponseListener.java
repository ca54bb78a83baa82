package in.midaza.probuddy.controller;

import com.android.volley.VolleyError;

/** Answer of an {@link ApiRequest}: the response text, or the Volley error, with the request id. */
public interface ResponseListener {
    void onResponse(Object response, int requestId);

    void onError(VolleyError error, int requestId);
}

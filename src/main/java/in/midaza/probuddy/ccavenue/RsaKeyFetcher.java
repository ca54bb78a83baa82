/*
 * Makes one blocking HTTP call and returns the response body as a string, so it must not run on
 * the main thread. callService URL-encodes the parameters into one query, puts it in the URL or
 * the body depending on method, lets AppController rewrite the host, then reads the whole answer.
 */
package in.midaza.probuddy.ccavenue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import in.midaza.probuddy.controller.AppController;

import org.apache.http.NameValuePair;

/** Fetches the gateway's RSA key from the app's server (backend hosts as AppController rewrites them); method 2 posts the params as a form, else they go in the query. */
public class RsaKeyFetcher {

    private static final int POST = 2;

    public String callService(String url, int method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (NameValuePair param : params) {
                    // Pairs are joined with & in list order, and a null value becomes empty; e.g.
                    // name "a b" with value "1", then id with null, give a+b=1&id=.
                    if (query.length() > 0) query.append('&');
                    query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
            }
            // Non-POST calls put the query in the URL, adding ? or, if the URL already has a
            // query, &.
            if (method != POST && query.length() > 0)
                url += (url.contains("?") ? "&" : "?") + query;
            // Rewriting comes after the query is attached; only scheme, host and port are
            // replaced, so path and query survive.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppController.getInstance().rewriteUrl(url)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or more returns an empty string, the same value a network error or
            // an empty body gives, so callers can't tell these apart.
            if (connection.getResponseCode() >= 400) {
                InputStream err = connection.getErrorStream();
                if (err != null) err.close();
                connection.disconnect();
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Builds one URL-encoded query from the params and sends it either appended to the URL for GET or
 * as the form body for POST; any other method sends no params. It then joins the response lines
 * into a JSONObject. An IOException, including the one HttpURLConnection throws on opening the
 * body of an HTTP error status, or a JSONException returns an empty object, so callers' optInt
 * gives 0.
 */
package caldavex.nazarethillit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the site or the call centre API and reads its JSON answer. GET puts the params
 * in the query string, POST sends them as a form body. A failed request or unreadable JSON gives an
 * empty object, so that the callers' JSONException branches run.
 */
public class ApiClient {

    public JSONObject makeRequest(String url, String method, HashMap<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            // Pairs are joined with & in the map's iteration order. An empty map leaves the query
            // empty.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            if (method.equals("GET")) {
                // Example: "x.php?a=1" with {b=2} becomes "x.php?a=1&b=2". With no params a bare ?
                // or & is still appended.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both the connect and each read may take up to 40 seconds.
            conn.setReadTimeout(40000);
            conn.setConnectTimeout(40000);
            conn.setRequestMethod(method);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(query.toString().getBytes("UTF-8"));
                os.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine drops line breaks, so a body spread over several lines is parsed as one
            // joined line.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            return new JSONObject(body.toString());
        } catch (IOException | JSONException e) {
            Log.e("ApiClient", "request failed", e);
            return new JSONObject();
        }
    }
}

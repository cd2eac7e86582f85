/*
 * Sends a POST whose body is the given params string and parses the response body into an org.json
 * JSONObject for the listener. When no error listener is passed, a default one logs the error
 * message instead. In mute mode the body is never read: a 2xx status delivers null to the
 * listener. Otherwise the body is decoded and parsed, and a decoding or parse failure becomes a
 * ParseError sent to the error listener.
 */
package csu.org.dependency.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonRequest extends JsonRequest<JSONObject> {
    private static final String TAG = "HttpRequest";

    private boolean muteRequest = false;

    public BaseJsonRequest(String url, String params,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener == null ? new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Logs "nil" when the error carries no message, since Log.e needs a message
                // string.
                Log.e(TAG, volleyError.getMessage() == null ? "nil" : volleyError.getMessage());
            }
        } : errorListener);

        Log.d(TAG, "url:" + url);
        Log.d(TAG, "params:" + params);

        configureRequest();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;

        // Muted: any status outside 200 to 299 leaves result null.
        if (muteRequest) {
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                result = Response.success(null,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } else {

            try {
                // The charset comes from the Content-Type header, and is UTF-8, JSON's charset,
                // when none is given.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                Log.d(TAG, jsonString);
                try {
                    // The cache headers are taken from the response, so Volley can cache the
                    // parsed object by them.
                    result = Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Invalid JSON becomes a ParseError, which Volley passes to the error listener
                    // rather than the success listener.
                    result = Response.error(new ParseError(e));

                }
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                result = Response.error(new ParseError(e));
            }
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        // A new map on every call, holding only this content type, so the request sends no other
        // custom headers.
        header.put("content-type", "application/json; charset=utf-8");
        return header;
    }

    private void configureRequest() {

    }
}

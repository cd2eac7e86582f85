/*
 * Sends a POST with the given params string as its body and hands the decoded response text to the
 * listener without parsing it. Callers use the two public constructors. Both pass a null error
 * listener, so a default one logs the error message, and the first also passes a listener that
 * does nothing. In mute mode the body is never read and a 2xx status delivers null.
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BaseStringRequest extends JsonRequest<String> {
    private static final String TAG = "HttpRequest";

    private final Gson gson = new Gson();

    private boolean muteRequest = false;

    /**
     * Private, so only the constructors below reach it, and both pass null as the error listener.
     */
    private BaseStringRequest(String url, String params,
                              Response.Listener listener,
                              Response.ErrorListener errorListener) {
        // The raw Listener type is passed on unchecked to JsonRequest<String>.
        super(Method.POST, url, params, listener, errorListener == null ? new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, volleyError.getMessage() == null ? "nil" : volleyError.getMessage());
            }
        } : errorListener);

        Log.d(TAG, "url:" + url);
        Log.d(TAG, "params:" + params);

        configureRequest();
    }

    public BaseStringRequest(String url, String params) {
        // The response is still fetched and decoded, but this listener discards it.
        this(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        },null);
    }

    public BaseStringRequest(String url, String params,Response.Listener listener) {
        this(url, params, listener, null);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = null;

        // Muted: a 2xx status gives success with a null string, and any other status leaves result
        // null.
        if (muteRequest) {
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                result = Response.success(null,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } else {

            try {
                // The charset comes from the Content-Type header, with JSON's UTF-8 as the
                // default.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                Log.d(TAG, jsonString);
                // The text passes through unparsed, so any decodable body succeeds, whether or not
                // it is JSON.
                result = Response.success(jsonString,
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                // Only a charset that cannot be decoded reaches the error listener here.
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
        // Sent on every request in place of any headers from the superclass.
        header.put("content-type", "application/json; charset=utf-8");
        return header;
    }

    private void configureRequest() {

    }
}

/*
 * Sends a POST and turns the JSON response into an instance of the class given at construction,
 * using the Gson from GsonHelper. Every public constructor leads to the private one. Some send a
 * params string, an empty body, or an object serialized with a default Gson. The mute variants set
 * the flag once the private constructor returns, before Volley can send the request. When muted
 * the body is never read and a 2xx status delivers null. Otherwise a decoding or JSON error
 * becomes a ParseError for the error listener.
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

public class GenericRequest<T> extends JsonRequest<T> {
    private static final String TAG = "HttpRequest";

    /**
     * Target type passed to Gson.fromJson for every response.
     */
    private final Class<T> clazz;

    private boolean muteRequest = false;


    private GenericRequest(Class<T> classType, String url, String params,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, params, listener, errorListener == null ? new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, volleyError.getMessage() == null ? "nil" : volleyError.getMessage());
            }
        } : errorListener);

        Log.d(TAG, "url:" + url);
        Log.d(TAG, "params:" + params);

        clazz = classType;

        configureRequest();
    }

    public GenericRequest(String url, Class<T> classType, String params,
                          Response.Listener<T> listener) {
        this(classType, url, params, listener, null);
    }

    public GenericRequest(String url, Class<T> clazz, Object object, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The object is serialized with a default Gson, not getGson's, so final fields are written
        // here but skipped when responses are parsed.
        this(clazz, url, new Gson().toJson(object), listener, errorListener);
    }

    public GenericRequest(String url, Class<T> clazz, String params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The arguments are in the private constructor's order (class first), so this call
        // resolves to it and does not recurse.
        this(clazz,url,params,listener,errorListener);
    }

    public GenericRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Sends an empty string as the request body.
        this(url, clazz, "", listener, errorListener);
    }

    public GenericRequest(String url, Class<T> classType, Object object, Response.Listener<T> listener, Response.ErrorListener errorListener, boolean mute) {
        this(classType, url, new Gson().toJson(object), listener, errorListener);
        // Set after the chained constructor because the private constructor takes no mute flag.
        this.muteRequest = mute;
    }

    public GenericRequest(String url, Class<T> classType, String params, Response.Listener<T> listener, Response.ErrorListener errorListener,boolean mute) {
        this(classType,url,params,listener,errorListener);
        this.muteRequest = mute;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;

        if (muteRequest) {
            // Muted: a 2xx status gives success with a null object, and any other status leaves
            // result null.
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                result = Response.success(null,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } else {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                Log.d(TAG, jsonString);
                // Gson returns null for an empty body, so the listener then receives null as a
                // success.
                T object = getGson().fromJson(jsonString, clazz);
                result = Response.success(object,
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                // Malformed JSON, or JSON that does not fit clazz, reaches the error listener as a
                // ParseError.
                result = Response.error(new ParseError(e));
            }
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // No custom headers; the JSON body content type still comes from JsonRequest's body
        // content type.
        return new HashMap<String, String>();
    }

    private void configureRequest() {

    }

    /**
     * Subclasses may override this to parse with a differently configured Gson; the default builds
     * a new one on each response.
     */
    protected Gson getGson() {
        return GsonHelper.getGson();
    }
}

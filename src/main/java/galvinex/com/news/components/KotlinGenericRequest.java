/*
 * Volley JSON request that always POSTs a string body, given as a string or serialised from an
 * object with Gson. It maps the reply into the target class with a Jackson mapper that carries the
 * Kotlin module. Every public constructor leads to the private one, which installs a logging error
 * listener when none is given. A muted request skips parsing and yields a null success for a 2xx
 * status.
 */
package galvinex.com.news.components;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import csu.org.dependency.volley.GsonHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class KotlinGenericRequest<T> extends JsonRequest<T> {
    private static final String TAG = "HttpRequest";
    private final Class<T> clazz;
    /**
     * Set after the chained constructor has run, which works because it is only read in
     * parseNetworkResponse, once the response arrives.
     */
    private boolean muteRequest = false;

    private KotlinGenericRequest(Class<T> clazz, String location, String bodyStr,
                                 Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // A null error message is logged as "nil".
        super(Request.Method.POST, location, bodyStr, listener, errorListener == null ? new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, volleyError.getMessage() == null ? "nil" : volleyError.getMessage());
            }
        } : errorListener);
        Log.d(TAG, "url:" + location);
        Log.d(TAG, "params:" + bodyStr);
        this.clazz = clazz;
        configureRequest();
    }

    public KotlinGenericRequest(String location, Class<T> clazz, String bodyStr,
                                Response.Listener<T> listener) {
        // Passing null makes the private constructor install its logging listener.
        this(clazz, location, bodyStr, listener, null);
    }

    public KotlinGenericRequest(String location, Class<T> clazz, Object postObject,
                                Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // Object bodies use a new default Gson, so overriding getGson doesn't change how they are
        // serialised.
        this(clazz, location, new Gson().toJson(postObject), listener, errorListener);
    }
    public KotlinGenericRequest(String location, Class<T> clazz, String bodyStr,
                                Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        this(clazz, location, bodyStr, listener, errorListener);
    }

    /**
     * "" is a String, so this call resolves to the String-body constructor and sends an empty
     * body.
     */
    public KotlinGenericRequest(String location, Class<T> clazz,
                                Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        this(location, clazz, "", listener, errorListener);
    }

    public KotlinGenericRequest(String location, Class<T> clazz, final Object postObject,
                                Response.Listener<T> listener, final Response.ErrorListener errorListener,
                                boolean muteRequest) {
        this(clazz, location, new Gson().toJson(postObject), listener, errorListener);
        this.muteRequest = muteRequest;
    }

    public KotlinGenericRequest(String location, Class<T> clazz, final String bodyStr,
                                Response.Listener<T> listener, final Response.ErrorListener errorListener,
                                boolean muteRequest) {
        this(clazz, location, bodyStr, listener, errorListener);
        this.muteRequest = muteRequest;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<T> ret = null;
        if (muteRequest) {
            if (networkResponse.statusCode >= 200 && networkResponse.statusCode <= 299) {
                // Nothing is decoded and the listener gets null, for example for a 204 or any 200
                // whose body is not needed.
                ret = Response.success(null, HttpHeaderParser.parseCacheHeaders(networkResponse));
            }
        } else {
            try {
                // Decoded with the charset from the response headers, UTF-8 when they name none.
                String json = new String(networkResponse.data,
                        HttpHeaderParser.parseCharset(networkResponse.headers, PROTOCOL_CHARSET));
                Log.d(TAG, json);
                // A new mapper is built for each response; the Kotlin module lets Jackson
                // construct Kotlin classes through their constructors.
                ObjectMapper mapper = new ObjectMapper();
                mapper.registerModule(new KotlinModule.Builder().build());
                // With default mapper settings, unknown properties make readValue throw, which
                // ends up as a ParseError.
                T retValue = mapper.readValue(json, clazz);
                ret = Response.success(retValue, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name in the headers fails here as a ParseError.
                ret = Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                ret = Response.error(new ParseError(e));
            } catch (JsonParseException e) {
                // Jackson parse and mapping failures reach the error listener as a ParseError.
                ret = Response.error(new ParseError(e));
            } catch (JsonMappingException e) {
                ret = Response.error(new ParseError(e));
            } catch (IOException e) {
                ret = Response.error(new ParseError(e));
            }
        }

        return ret;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // No extra headers are sent; the JSON content type comes from JsonRequest's body content
        // type.
        return new HashMap<>();
    }

    private void configureRequest() {

    }

    protected Gson getGson() {
        return GsonHelper.getGson();
    }
}

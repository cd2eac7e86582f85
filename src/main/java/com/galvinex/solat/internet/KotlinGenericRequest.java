/*
 * Builds Volley POST requests whose body is a JSON string and whose response Jackson, with its
 * Kotlin module, parses into an instance of the given class. Every public constructor funnels into
 * the private one, which fixes the method, picks an error listener and logs the URL and body. Some
 * constructors first serialize an object with Gson. A muted request skips parsing and delivers a
 * null result for a 2xx status.
 */
package com.galvinex.solat.internet;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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

	private final static String TAG = "HttpRequest";

	/**
	 * Target type handed to Jackson when a response body is parsed.
	 */
	private final Class<T> clazz;
	/**
	 * Set only by the constructors that take a muteRequest flag, after the delegated constructor
	 * has run.
	 */
	private boolean muteRequest = false;

	public KotlinGenericRequest(String url, Class<T> clazz, String params,
					   Response.Listener<T> listener) {
		// Passes a null error listener, which the private constructor swaps for one that only
		// logs.
		this(clazz, url, params, listener, null);
	}

	public KotlinGenericRequest(String url, final Class<T> clazz, Object params,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// A fresh Gson turns the params object into the JSON body, so a null object gives the body
		// text null.
		this(clazz, url, new Gson().toJson(params), listener, errorListener);
	}

	public KotlinGenericRequest(String url, Class<T> clazz, String params,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(clazz, url, params, listener, errorListener);

		//no mute for request
	}

	public KotlinGenericRequest(String url, Class<T> clazz, Response.Listener<T> listener,
					   Response.ErrorListener errorListener) {
		// An empty string becomes the request body.
		this(url, clazz, "", listener, errorListener);
	}

	public KotlinGenericRequest(String url, Class<T> clazz, Object params, Response.Listener<T> listener,
					   Response.ErrorListener errorListener, boolean muteRequest) {
		this(clazz, url, new Gson().toJson(params), listener, errorListener);

		//mute for request
		this.muteRequest = muteRequest;
	}

	public KotlinGenericRequest(String url, Class<T> clazz, String params,
					   Response.Listener<T> listener, Response.ErrorListener errorListener, boolean muteRequest) {
		this(clazz, url, params, listener, errorListener);

		//mute for request
		this.muteRequest = muteRequest;
	}

	private KotlinGenericRequest(Class<T> clazz, String url, String params,
						Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, params, listener,
				errorListener == null ? new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage() == null ? "nil" : error.getMessage());
					}
				} : errorListener);
		Log.d(TAG, "url:" + url);
		Log.d(TAG, "params:" + params);
		this.clazz = clazz;

		configureRequest();
	}

	private void configureRequest() {

	}


	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> res = null;
		if (muteRequest) {
			// Muted requests ignore the body: status 200 or 204 both yield a success carrying
			// null.
			if (response.statusCode >= 200 && response.statusCode <= 299)
				res = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
		}
		else {
			try {
				// The charset comes from the Content-Type header and falls back to
				// PROTOCOL_CHARSET when the header names none.
				String json = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
				Log.d(TAG, json);
				ObjectMapper mapper = new ObjectMapper();
				// The Kotlin module lets Jackson fill Kotlin classes through their constructors
				// and parameter names.
				mapper.registerModule(new KotlinModule.Builder().build());
				T t = mapper.readValue(json, clazz);
				res = Response.success(
						t,
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				res = Response.error(new ParseError(e));
			} catch (JsonSyntaxException e) {
				//return error on this parse
				res = Response.error(new ParseError(e));
			} catch (JsonParseException e) {
				// Jackson parse, mapping and IO failures are parse errors too.
				res = Response.error(new ParseError(e));
			} catch (JsonMappingException e) {
				res = Response.error(new ParseError(e));
			} catch (IOException e) {
				res = Response.error(new ParseError(e));
			}
		}
		return res;
	}

	protected Gson getGson() {
		return GsonHelper.getGson();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return new HashMap<>();
	}
}

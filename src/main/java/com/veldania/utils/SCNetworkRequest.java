/*
 * Wraps one Volley request. The setters fill fields that the anonymous Request subclass built in
 * execute reads when the queue asks for headers and body, so all of them must be called before
 * execute. Reply bytes are decoded with the charset named in the response headers, falling back to
 * UTF-8. parseData's result is handed to onResponse through deliverResponse, and any Volley error
 * is passed to onError. Each request is queued with caching off, on the one queue that
 * VolleySingleton holds.
 */
package com.veldania.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a Volley request for the seller servers: method, headers and a JSON body, then
 * queues it on VolleySingleton's queue. The answer text goes through the listener's parseData
 * on the network thread, and its result to onResponse on the main thread.
 *
 * @param <T> - type parseData makes of the answer
 */
public class SCNetworkRequest<T> {
    private Context context;
    private Class<T> responseClass;
    private ResponseListener<T> listener;
    /**
     * GET unless setRequestMethod is called.
     */
    private int requestMethod = Request.Method.GET;
    private Map<String, String> header = new HashMap<>();
    private String body;

    public SCNetworkRequest(Context context, Class<T> responseClass, ResponseListener<T> listener) {
        this.context = context;
        this.responseClass = responseClass;
        this.listener = listener;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setHeader(Map<String, String> header) {
        // Replaces the whole map, so the map passed here must hold every header the call needs,
        // such as Content-Type and Authorization.
        this.header = header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void execute(String url) {
        SCLog.debug("request url=========" + url);
        Request<T> request = new Request<T>(requestMethod, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returned as is, so with the default empty map only Volley's own headers are
                // sent.
                return header;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // With no setBody, getBody returns null and Volley sends no request body.
                if (body == null) {
                    return null;
                }
                try {
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    return body.getBytes();
                }
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                String json;
                try {
                    // parseCharset reads the charset from Content-Type and uses "utf-8" when none
                    // is named. An unsupported name throws, and the platform default decodes
                    // instead.
                    json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    json = new String(response.data);
                }
                // Whatever parseData returns, null included, is delivered. The parsed cache entry
                // goes unused because caching is switched off below.
                return Response.success(listener.parseData(json), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(T result) {
                listener.onResponse(result);
            }
        };
        // Every answer is fetched from the network, never served from Volley's cache.
        request.setShouldCache(false);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Receives the outcome of an SCNetworkRequest.
     */
    public interface ResponseListener<T> {
        public void onError(VolleyError error);

        public T parseData(String json);

        public void onResponse(T result);
    }
}

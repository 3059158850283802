/*
 * Wraps one process-wide Volley queue for string requests made for a screen. The screen must
 * implement ActivityNetworkListener, because the constructor casts the context to it. A POST
 * carries whatever map setParams stored last, so setParams must come before makeStringPostRequest.
 * A GET carries no body. Both paths build the same StringRequest in makeStringRequest and differ
 * only in method and body.
 */
package com.solnenex.cidyaf.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's calls: the answer goes to the listener's onResponse with the request's tag,
 * a failure to its onError with this service's tag.
 */
public class ApiService {

    private static RequestQueue requestQueue;
    private ActivityNetworkListener listener;
    private String tag;
    private HashMap<String, String> params;

    public ApiService(Context context, String tag) {
        this.listener = (ActivityNetworkListener) context;
        this.tag = tag;
        // The queue is static and built from the application context, so it is made once, is
        // shared by every instance and outlives any one screen.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void makeStringPostRequest(String url, String requestTag) {
        makeStringRequest(Request.Method.POST, url, requestTag, params);
    }

    public void makeStringGetRequest(String url, String requestTag) {
        makeStringRequest(Request.Method.GET, url, requestTag, null);
    }

    private void makeStringRequest(int method, String url, final String requestTag, final Map<String, String> body) {
        requestQueue.add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response, requestTag);
            }
        }, new ActivityErrorListener(listener, tag)) {
            @Override
            protected Map<String, String> getParams() {
                // This gives Volley the form fields for the body; GET passes null here.
                return body;
            }
        });
    }
}

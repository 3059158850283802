/*
 * Volley error callback that logs each failure under its request tag, then hands the error and tag
 * to an optional ActivityNetworkListener so one screen can tell its requests apart.
 */
package com.solnenex.cidyaf.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

public class ActivityErrorListener implements Response.ErrorListener {

    private ActivityNetworkListener activityReference;
    private String requestTag;

    public ActivityErrorListener(ActivityNetworkListener activityReference, String requestTag) {
        this.activityReference = activityReference;
        this.requestTag = requestTag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v(""+requestTag, ""+error.toString());
        // A null listener is allowed; the error is then only logged.
        if(activityReference!=null)
            activityReference.onError(error, requestTag);
    }
}

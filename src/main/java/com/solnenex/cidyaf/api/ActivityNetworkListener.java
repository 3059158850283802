/*
 * Receives a request's result or error, identified by its request tag.
 */
package com.solnenex.cidyaf.api;

public interface ActivityNetworkListener {
    <T> void onResponse(T object, String requestTag);

    void onError(Object object, String requestTag);
}

// Stand-in for Facebook SDK 3's Response (com.facebook:facebook-android-sdk 3.x): the answer to a Request (no content is read by the app).
package com.facebook;

public class Response {
    /**
     * The SDK's Response also carries getError and getGraphObject.
     */
    Response() {
    }
}

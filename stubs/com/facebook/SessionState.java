// Stand-in for Facebook SDK 3's SessionState (com.facebook:facebook-android-sdk 3.x): the states a Session goes through.
package com.facebook;

public enum SessionState {
    /**
     * The SDK also has OPENING, OPENED_TOKEN_UPDATED and CLOSED.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED_LOGIN_FAILED
}

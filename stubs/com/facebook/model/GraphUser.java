// Stand-in for Facebook SDK 3's GraphUser (com.facebook:facebook-android-sdk 3.x): the signed-in user from /me.
package com.facebook.model;

public interface GraphUser {
    /**
     * The SDK's GraphUser also declares getId, getName and other getters.
     */
    Object getProperty(String propertyName);
}

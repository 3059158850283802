// Stand-in for Pushwoosh's PushManager (com.arellomobile.android.push): start-up and registration without any
// network or broadcast; it only records that registration was asked for.
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {

    private static PushManager instance;

    private boolean registrationRequested;

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) instance = new PushManager();
        return instance;
    }

    public void onStartup(Context context) throws Exception {
    }

    public synchronized void registerForPushNotifications() {
        registrationRequested = true;
    }
}

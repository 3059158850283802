// Stand-in for Pushwoosh's PushManager (com.arellomobile.android.push): start-up and registration without any
// network or broadcast; no push service is reached from this machine.
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {

    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) instance = new PushManager();
        return instance;
    }

    public void onStartup(Context context) throws Exception {
    }

    public void registerForPushNotifications() {
    }
}

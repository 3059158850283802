// Stand-in for Facebook SDK 3's Session (com.facebook:facebook-android-sdk 3.x): sign-in without any network;
// the signed-in account's email comes from the system property "facebook.account" (unset or empty: login fails).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * Permissions are ignored here, while the SDK asks the user for them at login.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    private static Session activeSession;

    private volatile SessionState state = SessionState.CREATED;
    private volatile String accountEmail;

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    String getAccountEmail() {
        return accountEmail;
    }

    public void openForRead(OpenRequest request) {
        String account = System.getProperty("facebook.account");
        final Exception error;
        if (account != null && account.trim().length() > 0) {
            accountEmail = account.trim();
            state = SessionState.OPENED;
            error = null;
        } else {
            accountEmail = null;
            state = SessionState.CLOSED_LOGIN_FAILED;
            error = new Exception("Facebook login failed: no account set (system property facebook.account)");
        }
        final StatusCallback callback = request != null ? request.callback : null;
        if (callback == null) return;
        final SessionState reached = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, reached, error);
            }
        });
    }

    /**
     * Always false here; the SDK's version finishes a pending login from the returned activity
     * result and returns true when it handled one.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}

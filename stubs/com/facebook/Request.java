// Stand-in for Facebook SDK 3's Request (com.facebook:facebook-android-sdk 3.x): the /me request, answered locally
// from the session's account on the main thread (nothing leaves the machine).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        // Unlike the SDK, no Graph API call is made: the user is built from the session's email,
        // or null if it isn't open.
        final GraphUser user = session != null && session.isOpened() ? new User(session.getAccountEmail()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(user, new Response());
            }
        });
    }

    private static final class User implements GraphUser {
        private final String email;

        User(String email) {
            this.email = email;
        }

        @Override
        public Object getProperty(String propertyName) {
            return "email".equals(propertyName) ? email : null;
        }
    }
}

package com.solnenex.cidyaf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnenex.cidyaf.utils.PreferencesManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import server.BackendServer;

/** Shared steps of the tests: the backend stand-in, waiting for answers, reading popups. */
public final class TestSupport {

    private static final AtomicInteger unique = new AtomicInteger();

    private TestSupport() {
    }

    public static void startServer() {
        BackendServer.start();
    }

    public static String uniqueEmail() {
        return "user" + System.nanoTime() + unique.incrementAndGet() + "@example.com";
    }

    /** Runs the main looper until the condition holds, as answers arrive from the worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static Intent waitForStartedActivity(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The MaterialDialog popup showing now, waited for. */
    public static MaterialDialog waitForPopup() throws Exception {
        final MaterialDialog[] popup = new MaterialDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                popup[0] = null;
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof MaterialDialog && dialog.isShowing()) {
                        popup[0] = (MaterialDialog) dialog;
                    }
                }
                return popup[0] != null;
            }
        });
        return popup[0];
    }

    public static String popupText() throws Exception {
        return texts(waitForPopup().getWindow().getDecorView()).toString();
    }

    /** Closes the popup through its button with that text. */
    public static void clickPopup(MaterialDialog popup, String buttonText) {
        findByText(popup.getWindow().getDecorView(), buttonText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A call straight to the backend stand-in, to set up what a test starts from. */
    public static JSONObject post(String name, String... keysAndValues) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + BackendServer.PORT + "/cidyaf/" + name).openConnection();
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(scanner.next());
    }

    /** A registered and signed-in user, as registration leaves the preferences; returns the UserId. */
    public static String signedInUser() throws Exception {
        JSONObject answer = post("registration", "UserName", uniqueEmail(), "Password", "secret", "ChurchId", "1",
                "LoginType", "0", "DeviceId", "", "DeviceType", "android");
        PreferencesManager pref = new PreferencesManager(RuntimeEnvironment.getApplication());
        pref.setStringValue("UserId", answer.getString("UserId"));
        pref.setBooleanValue("isLogin", true);
        return answer.getString("UserId");
    }
}

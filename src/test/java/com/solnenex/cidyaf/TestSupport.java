package com.solnenex.cidyaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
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
        // nanoTime plus a counter, so two calls within one clock tick still differ.
        return "user" + System.nanoTime() + unique.incrementAndGet() + "@example.com";
    }

    /** Runs the main looper until the condition holds, as answers arrive from the worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds in all; each round idles first, so results posted by workers run before the
        // check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the worker threads time before the next round.
            Thread.sleep(20);
        }
    }

    public static Intent waitForStartedActivity(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand its result out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The activity that one starts, waited for, checked and built as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = waitForStartedActivity(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The MaterialDialog popup showing now, waited for. */
    public static MaterialDialog waitForPopup() throws Exception {
        final MaterialDialog[] popup = new MaterialDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Reset every round; the last open MaterialDialog in shown order wins, so the
                // newest one is returned.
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
        // A null result on no exact text match ends in a NullPointerException here.
        findByText(popup.getWindow().getDecorView(), buttonText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // The visibility check is on the TextView only; children of a hidden group are still
        // walked.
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

    /** While on, the app's calls fail as on a lost network: they go through a proxy at a closed port. */
    public static void failCalls(boolean on) {
        // Clearing http.nonProxyHosts also routes localhost through the proxy; clearing the
        // properties restores Java's defaults.
        for (String[] property : new String[][] {{"http.proxyHost", "127.0.0.1"}, {"http.proxyPort", "9"}, {"http.nonProxyHosts", ""}}) {
            if (on) {
                System.setProperty(property[0], property[1]);
            } else {
                System.clearProperty(property[0]);
            }
        }
    }

    /** A call straight to the backend stand-in, to set up what a test starts from. */
    public static JSONObject post(String name, String... keysAndValues) throws Exception {
        // Posts to /cidyaf/<name> with a form body; keys go in unencoded, values URL-encoded as
        // UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + BackendServer.PORT + "/cidyaf/" + name).openConnection();
        StringBuilder form = new StringBuilder();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // The "\A" delimiter reads the whole body as one token; an empty body throws
        // NoSuchElementException.
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(scanner.next());
    }

    /** A favour done by that user for a new friend (contactByCall "0": contact allowed); returns the FriendId. */
    public static String friend(String userId, String firstName, String contactByCall) throws Exception {
        post("friend_record", "FriendId", "", "FirstName", firstName, "LastName", "Lee", "MobileNo", "5550100", "Email", "f@example.com",
                "contactbyCall", contactByCall, "Gender", "2", "PhaseOfLife", "3", "UserId", userId, "TemplateId", "202");
        // Takes journal record 0 at offset 0 as the new friend's.
        return post("journal", "UserId", userId, "offset", "0").getJSONArray("records").getJSONObject(0).getString("friendId");
    }

    /** A registered and signed-in user, as registration leaves the preferences; returns the UserId. */
    public static String signedInUser() throws Exception {
        // A fresh email each time, so registration never meets an existing user.
        JSONObject answer = post("registration", "UserName", uniqueEmail(), "Password", "secret", "ChurchId", "1",
                "LoginType", "0", "DeviceId", "", "DeviceType", "android");
        PreferencesManager pref = new PreferencesManager(RuntimeEnvironment.getApplication());
        pref.setStringValue("UserId", answer.getString("UserId"));
        pref.setBooleanValue("isLogin", true);
        return answer.getString("UserId");
    }

    /**
     * LocalBroadcastManager is a static the host keeps between tests: the screens of earlier tests, never destroyed,
     * would take the broadcasts too, so it starts afresh as in a new app process.
     */
    public static void newBroadcastManager() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clears the private static mInstance; the next getInstance builds a new manager.
        instance.set(null, null);
    }

    /**
     * The tabs, opened after the splash has stored the screen sizes (and closed, before its own timer opens a screen),
     * moved to that tab by the broadcast the app sends.
     */
    public static ActivityController<TabFavorActivity> openTab(int position) throws Exception {
        newBroadcastManager();
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        ActivityController<TabFavorActivity> tabs = Robolectric.buildActivity(TabFavorActivity.class).setup();
        showTabs(tabs.get(), position);
        return tabs;
    }

    /** Moves the tabs to each of those tabs in turn, by the broadcast the app sends. */
    public static void showTabs(Activity tabs, int... positions) {
        for (int position : positions) {
            // No isTabHide extra, so the tab bar's visibility is left as it is.
            LocalBroadcastManager.getInstance(tabs).sendBroadcast(new Intent("TabBottomFragment").putExtra("Position", position));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Drives sign-in, Facebook sign-in, registration and password recovery under Robolectric against
 * the server TestSupport starts. Accounts are made with unique emails through the registration
 * post, so tests do not share users. Screens are filled by id, their popups are read and closed
 * with OK, and the next started activity is checked. Picking a church goes through the searchable
 * list popup, which works only once the church list has loaded, hence the wait on the screen's
 * progress dialog. The facebook.account system property names the account the Facebook button
 * signs in with.
 */
package com.solnenex.cidyaf;

import static com.solnenex.cidyaf.TestSupport.post;
import static com.solnenex.cidyaf.TestSupport.texts;
import static com.solnenex.cidyaf.TestSupport.next;
import static com.solnenex.cidyaf.TestSupport.uniqueEmail;
import static com.solnenex.cidyaf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnenex.cidyaf.activity.ForgotActivity;
import com.solnenex.cidyaf.activity.LoginActivity;
import com.solnenex.cidyaf.activity.RegisterActivity;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Signing in with email or Facebook, registering and the forgotten password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @After
    public void signOutOfFacebook() {
        // Cleared so a later test does not sign in with this test's Facebook account.
        System.clearProperty("facebook.account");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the popup, returns its text and closes it with OK. */
    private static String popup() throws Exception {
        MaterialDialog popup = TestSupport.waitForPopup();
        // Joins all texts of the popup into one string, so callers can match part of the message.
        String text = texts(popup.getWindow().getDecorView()).toString();
        TestSupport.clickPopup(popup, "OK");
        return text;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void register(String email, String password) throws Exception {
        // Creates the account directly on the server, without going through the register screen.
        post("registration", "UserName", email, "Password", password, "ChurchId", "2", "LoginType", "0", "DeviceId", "", "DeviceType", "android");
    }

    private static RegisterActivity registerScreenWithChurches(RegisterActivity register) throws Exception {
        // Captured at once, while the church list's progress dialog is the latest; its closing
        // means the list has arrived.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        return register;
    }

    /** Opens the church list by touching the church field, filters it by typing and taps the only match. */
    private static void pickChurch(RegisterActivity register, String search, String church) throws Exception {
        TextView churchField = (TextView) register.findViewById(R.id.churchSpinner);
        // The field opens its list on a touch down rather than on a click.
        churchField.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        View list = TestSupport.waitForPopup().getCustomView();
        ((EditText) list.findViewById(R.id.searchEditText)).setText(search);
        ListView churches = (ListView) list.findViewById(R.id.searchListView);
        // The search text must narrow the list to exactly one church.
        assertEquals(1, churches.getAdapter().getCount());
        // No view is passed; position 0 picks the only match.
        churches.performItemClick(null, 0, 0);
        assertEquals(church, churchField.getText().toString());
    }

    private static PreferencesManager pref() {
        return new PreferencesManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInWithEmailAndPasswordOpensTabs() throws Exception {
        String email = uniqueEmail();
        register(email, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameEditText, email);
        type(login, R.id.passwordEditText, "secret");
        click(login, R.id.signInButton);
        next(login, TabFavorActivity.class);
        // A successful sign-in stores the login flag and a non-empty user id.
        assertTrue(pref().getBooleanValue("isLogin"));
        assertTrue(pref().getStringValue("UserId").length() > 0);
    }

    @Test
    public void facebookNewAccountPicksChurchThenKnownAccountGoesStraightToTabs() throws Exception {
        String email = uniqueEmail();
        System.setProperty("facebook.account", email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.facebook_icon);
        RegisterActivity register = registerScreenWithChurches(next(login, RegisterActivity.class));
        // The Facebook account's email is handed to the register screen as emailId.
        assertEquals(email, register.getIntent().getStringExtra("emailId"));
        // A Facebook sign-up hides the email and password fields and asks only for the church.
        assertEquals(View.GONE, register.findViewById(R.id.emailPasswordLayout).getVisibility());
        pickChurch(register, "hope", "Hope Community Church");
        click(register, R.id.submitButton);
        next(register, TabFavorActivity.class);
        assertTrue(pref().getBooleanValue("isLogin"));

        // Signing in again with the same account skips registration.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.facebook_icon);
        next(again, TabFavorActivity.class);
    }

    @Test
    public void registerWithChurchFromSearchableListOpensTabs() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up icon opens the register screen.
        click(login, R.id.signup_icon);
        RegisterActivity register = registerScreenWithChurches(next(login, RegisterActivity.class));
        type(register, R.id.emailEditText, uniqueEmail());
        type(register, R.id.passwordEditText, "pass1");
        type(register, R.id.con_passwordEditText, "pass1");
        pickChurch(register, "grace", "Grace Baptist Church");
        click(register, R.id.submitButton);
        next(register, TabFavorActivity.class);
        assertTrue(pref().getBooleanValue("isLogin"));
    }

    @Test
    public void churchFieldTouchedBeforeTheListArrivesListsEachChurchOnce() throws Exception {
        // Only created, so the touch comes before the church list requested at the start has
        // arrived.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).create().get();
        register.findViewById(R.id.churchSpinner).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The list shown on the touch is closed unused.
        TestSupport.waitForPopup().dismiss();
        Thread.sleep(500); // the list asked for at the start arrives too
        shadowOf(Looper.getMainLooper()).idle();
        // A single Hope match shows that the two loads did not list any church twice.
        pickChurch(register, "hope", "Hope Community Church");
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        String email = uniqueEmail();
        register(email, "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgotTextView);
        ForgotActivity forgot = next(login, ForgotActivity.class);
        type(forgot, R.id.emailEditText, email);
        click(forgot, R.id.submitButton);
        // The server's answer names the address the mail went to.
        assertTrue(popup().contains("sent to " + email));
        type(forgot, R.id.emailEditText, uniqueEmail());
        click(forgot, R.id.submitButton);
        // An unregistered email is refused with the server's message.
        assertTrue(popup().contains("Email not registered"));
    }

    @Test
    public void signInChecksFieldsNetworkAndTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.signInButton);
        // Checks run in order: empty email, email form, empty password, then the server's verdict.
        assertTrue(popup().contains("Enter the emailId"));
        type(login, R.id.userNameEditText, "not-an-email");
        click(login, R.id.signInButton);
        assertTrue(popup().contains("Enter valid emailID"));
        String email = uniqueEmail();
        register(email, "secret");
        type(login, R.id.userNameEditText, email);
        click(login, R.id.signInButton);
        assertTrue(popup().contains("Enter the password"));
        type(login, R.id.passwordEditText, "wrong");
        click(login, R.id.signInButton);
        assertTrue(popup().contains("Invalid email or password"));
        // A refused sign-in starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With the fields filled, a lost network is reported in a popup.
        click(login, R.id.signInButton);
        assertTrue(popup().contains("Network connection not available"));
    }

    @Test
    public void registerChecksEachFieldAndTheServersRefusal() throws Exception {
        RegisterActivity register = registerScreenWithChurches(Robolectric.buildActivity(RegisterActivity.class).setup().get());
        click(register, R.id.submitButton);
        // Missing fields get an inline marker, while a bad email or mismatched passwords get a
        // popup.
        assertTrue(shown(register, R.id.emailCompulsary));
        type(register, R.id.emailEditText, "bad");
        click(register, R.id.submitButton);
        assertTrue(popup().contains("Enter valid emailID"));
        String email = uniqueEmail();
        register(email, "secret");
        type(register, R.id.emailEditText, email);
        click(register, R.id.submitButton);
        assertTrue(shown(register, R.id.passwordCompulsary));
        type(register, R.id.passwordEditText, "secret");
        click(register, R.id.submitButton);
        assertTrue(shown(register, R.id.conPasswordCompulsary));
        type(register, R.id.con_passwordEditText, "other");
        click(register, R.id.submitButton);
        assertTrue(popup().contains("password does not match"));
        type(register, R.id.con_passwordEditText, "secret");
        click(register, R.id.submitButton);
        // The church is checked last among the fields.
        assertTrue(shown(register, R.id.churchCompulsary));
        pickChurch(register, "mary", "St. Mary's Church");
        click(register, R.id.submitButton);
        // Every field passes, so the server refuses the already registered email.
        assertTrue(popup().contains("User already registered"));
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordChecksTheEmail() throws Exception {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        // The marker stays hidden until a submit with an empty field.
        assertEquals(View.GONE, forgot.findViewById(R.id.emailCompulsary).getVisibility());
        click(forgot, R.id.submitButton);
        assertTrue(shown(forgot, R.id.emailCompulsary));
        type(forgot, R.id.emailEditText, "bad@");
        click(forgot, R.id.submitButton);
        // An address ending in @ fails the email check.
        assertTrue(popup().contains("Enter valid emailID"));
    }
}

/*
 * Drives the journal tab, the details screen and the friend edit screen under Robolectric against
 * the server TestSupport starts. Each test signs in a user, seeds friends and entries through the
 * friend and post helpers, opens the tabs and polls with waitFor until the asynchronous calls have
 * filled the views. The default time zone is moved to GMT+14 before each test. It is restored
 * afterwards, together with the switch that makes calls fail, so no test leaks those settings into
 * the next. The tabs field is set by journal and reused by later steps of the same test.
 */
package com.solnenex.cidyaf;

import static com.solnenex.cidyaf.TestSupport.friend;
import static com.solnenex.cidyaf.TestSupport.next;
import static com.solnenex.cidyaf.TestSupport.post;
import static com.solnenex.cidyaf.TestSupport.popupText;
import static com.solnenex.cidyaf.TestSupport.texts;
import static com.solnenex.cidyaf.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.solnenex.cidyaf.activity.EditFriendActivity;
import com.solnenex.cidyaf.activity.JournalDetailsActivity;
import com.solnenex.cidyaf.adapter.JournalAdapter;
import com.solnenex.cidyaf.object.JournalListObject;
import com.solnenex.cidyaf.object.JournalListTemplatesObject;
import com.solnenex.cidyaf.tab.TabFavorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The journal tab, a friend's entries and editing a friend, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /**
     * Text that the details list shows first for a friend made with the friend helper, ahead of
     * any posted entry.
     */
    private static final String VISIT = "I stopped by for a visit, listened and prayed together.";
    /**
     * Captured at construction, before setUp changes the default, so restoreZoneAndCalls can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private String user;
    private ActivityController<TabFavorActivity> tabs;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00")); // far from the wire's UTC, so a mix-up shows
        TestSupport.startServer();
        // Id of the signed-in user; the friend and post helpers take it as the owner of what they
        // create.
        user = TestSupport.signedInUser();
    }

    @After
    public void restoreZoneAndCalls() {
        TimeZone.setDefault(zone);
        // Turns failing calls off again, so a test that enabled them cannot affect the next one.
        TestSupport.failCalls(false);
    }

    /** A failed call is told in a toast and ends the wait. */
    private static void waitForFailureToast() throws Exception {
        // Must be read right after the click, while the call's progress dialog is the latest
        // dialog.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !progress.isShowing());
    }

    private ListView journal(final int rows) throws Exception {
        // Tab index 3 is the journal; the controller is kept in the field for later pause, resume
        // and next calls.
        tabs = TestSupport.openTab(3);
        final ListView list = (ListView) tabs.get().findViewById(R.id.journalListView);
        // Waits for both the expected row count and at least one drawn row, since callers use
        // getChildAt right after.
        waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0);
        return list;
    }

    /** The details screen as a tap on this friend's row starts it. */
    private static JournalDetailsActivity details(String contactByCall, String mobile, String email) {
        JournalListObject friend = new JournalListObject();
        friend.setFriendId("7");
        friend.setContactByCall(contactByCall);
        friend.setMobileNo(mobile);
        friend.setEmail(email);
        // An empty template list gives the screen no entries, leaving only the contact icons and
        // the entry field to test.
        friend.setTemplateTextList(new ArrayList<JournalListTemplatesObject>());
        // The friend list goes in as a Gson JSON string under journalList, with the name and id as
        // separate extras.
        Intent intent = new Intent().putExtra("FullName", "Ann Lee").putExtra("FriendId", "7")
                .putExtra("journalList", new Gson().toJson(asList(friend)));
        return Robolectric.buildActivity(JournalDetailsActivity.class, intent).setup().get();
    }

    private static List<Integer> icons(Activity details) {
        List<Integer> icons = new ArrayList<Integer>();
        for (int id : new int[] {R.id.callImageView, R.id.mailImageView, R.id.smsImageView}) {
            // Records which drawable resource each icon was created from, in the order call, mail,
            // message.
            icons.add(shadowOf(((ImageView) details.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private static Intent touch(Activity details, int id) {
        // The icons react to a touch down at (1,1), so a plain click is not used; null comes back
        // when nothing starts.
        details.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return shadowOf(details).getNextStartedActivity();
    }

    /** Taps a button of the copy / paste dialog, whose action runs through the main looper. */
    private static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the button's action, posted to the main looper, before the test reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void journalShowsFriendsWithTheirLatestEntryPageByPageAndPlusOpensFavour() throws Exception {
        for (int i = 1; i <= 5; i++) {
            friend(user, "Friend" + i, "0");
        }
        // The sixth friend is named in lower case and gets a posted entry, which makes it the
        // newest row.
        post("update_journal_list", "FriendId", friend(user, "friend6", "0"), "TemplateText", "Brought soup", "UserId", user);
        ListView list = journal(6); // page 0 holds 5; the sixth comes with the next page, at the list's end
        List<String> newest = texts(list.getChildAt(0));
        // The row shows the name capitalised with the last name Lee, then the latest entry text.
        assertEquals(asList("Friend6 Lee", "Brought soup"), newest.subList(0, 2));
        // An entry from today shows only its local time, e.g. 09:05 AM.
        assertTrue(newest.get(2), newest.get(2).matches("\\d\\d:\\d\\d [AP]M"));

        ((View) list.getParent()).findViewById(R.id.plusimageView).performClick();
        // The plus icon clicked above, found in the list's parent, switches the pager to page 2.
        final ViewPager pager = (ViewPager) tabs.get().findViewById(R.id.viewpager);
        waitFor(() -> pager.getCurrentItem() == 2);
    }

    @Test
    public void journalWithoutFriendsSaysNoRecordsFound() throws Exception {
        TestSupport.openTab(3);
        // With no friends, the tab shows a popup instead of rows.
        assertTrue(popupText().contains("No Records Found"));
    }

    @Test
    public void tappedRowShowsTheFriendsEntriesAndAddsOneWithTheTimeNow() throws Exception {
        post("update_journal_list", "FriendId", friend(user, "Ann", "0"), "TemplateText", "Second visit", "UserId", user);
        ListView list = journal(1);
        // Tapping the first row starts the details screen for that friend.
        list.performItemClick(list.getChildAt(0), 0, 0);
        JournalDetailsActivity details = next(tabs.get(), JournalDetailsActivity.class);
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.titleTextView)).getText().toString());
        final ListView entries = (ListView) details.findViewById(R.id.journalDetailListView);
        // Entries are listed oldest first: the friend's first entry, then the posted one.
        assertEquals(asList(VISIT, "Second visit"), asList(texts(entries.getChildAt(0)).get(0), texts(entries.getChildAt(1)).get(0)));

        SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        // Taken before the update, so the check still passes if the minute turns before the
        // response.
        String before = time.format(new Date());
        ((EditText) details.findViewById(R.id.contentEditText)).setText("Third visit");
        details.findViewById(R.id.updateTextView).performClick();
        // The new entry appears as a third row.
        waitFor(() -> entries.getChildCount() == 3);
        List<String> added = texts(entries.getChildAt(2));
        assertEquals("Third visit", added.get(0));
        // The shown time is local (GMT+14 here) in the dd/MM/yyyy hh:mm a form, equal to the
        // minute before or after the update.
        assertTrue(added.get(1), added.get(1).equals(before) || added.get(1).equals(time.format(new Date())));
    }

    @Test
    public void longPressedRowEditsTheFriendAndTheJournalReloads() throws Exception {
        // Created with "1" as its third argument, which the edit form shows as an unchecked
        // toggle.
        friend(user, "Bob", "1");
        final ListView list = journal(1);
        // A long press, unlike a tap, opens the edit screen prefilled from the row.
        list.getChildAt(0).performLongClick();
        EditFriendActivity edit = next(tabs.get(), EditFriendActivity.class);
        List<String> form = new ArrayList<String>();
        for (int id : new int[] {R.id.firstNameEditText, R.id.lastNameEditText, R.id.mobileNumEditText, R.id.emailEditText,
                R.id.genderSpinner, R.id.phaseLifeSpinner}) {
            form.add(((TextView) edit.findViewById(id)).getText().toString());
        }
        // Gender and phase of life are shown as labels; the other values come from the friend
        // helper.
        assertEquals(asList("Bob", "Lee", "5550100", "f@example.com", "Female", "Adult"), form);
        assertFalse(((ToggleButton) edit.findViewById(R.id.toggleButton)).isChecked());

        ((EditText) edit.findViewById(R.id.firstNameEditText)).setText("Robert");
        edit.findViewById(R.id.submitButton).performClick();
        assertTrue(popupText().contains("Contact updated"));
        TestSupport.clickPopup(TestSupport.waitForPopup(), "OK");
        // Confirming the popup closes the edit screen.
        assertTrue(edit.isFinishing());
        tabs.pause().resume(); // back on the tabs
        // The list reloads when the tabs resume and shows the new first name.
        waitFor(() -> list.getChildCount() == 1 && texts(list.getChildAt(0)).get(0).equals("Robert Lee"));
    }

    @Test
    public void editFormPreselectsTheCurrentChoiceAndReportsAFailedSave() throws Exception {
        // Gender "2" and PhaseOfLife "3" are codes that the spinners turn into labels.
        Intent intent = new Intent().putExtra("FirstName", "Ann").putExtra("LastName", "Lee").putExtra("Mobile", "5550100")
                .putExtra("Email", "").putExtra("Gender", "2").putExtra("PhaseOfLife", "3")
                .putExtra("FriendId", friend(user, "Ann", "0")).putExtra("ContactByCall", "0");
        EditFriendActivity edit = Robolectric.buildActivity(EditFriendActivity.class, intent).setup().get();
        edit.findViewById(R.id.genderSpinner).performClick();
        MaterialDialog popup = TestSupport.waitForPopup();
        // Gender code 2 preselects Female in the choice popup.
        assertTrue(((Checkable) TestSupport.findByText(popup.getWindow().getDecorView(), "Female")).isChecked());
        TestSupport.clickPopup(popup, "choose");

        // Calls to the server fail from here until the After method resets the switch.
        TestSupport.failCalls(true);
        edit.findViewById(R.id.submitButton).performClick();
        waitForFailureToast();
    }

    @Test
    public void journalDateIsTheTimeTodayYesterdayOrElseTheDate() {
        SimpleDateFormat wire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        wire.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar day = Calendar.getInstance(); // 00:30 local time, which is the day before in UTC
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 30);
        List<String> shown = new ArrayList<String>();
        // The steps add up to 0, then 1, then 9 more, so the rows are dated today, yesterday and
        // ten days back.
        for (int daysBack : new int[] {0, 1, 9}) {
            day.add(Calendar.DATE, -daysBack);
            JournalListObject row = new JournalListObject();
            row.setFullName("ann");
            // Written in the server's UTC format: 00:30 at GMT+14 is 10:30 of the previous day in
            // UTC, so only a conversion back to local time gives the expected day.
            row.setCreatedDate(wire.format(day.getTime()));
            // A null convertView makes getView inflate a new row.
            View view = new JournalAdapter(RuntimeEnvironment.getApplication(), new ArrayList<JournalListObject>(asList(row)), 800, 480, 20)
                    .getView(0, null, null);
            shown.add(((TextView) view.findViewById(R.id.timestampTextView)).getText().toString());
        }
        // Today shows the time, yesterday shows the word, and the older row shows the dd/MM/yyyy
        // date of the day ten days back.
        assertEquals(asList("12:30 AM", "Yesterday", new SimpleDateFormat("dd/MM/yyyy").format(day.getTime())), shown);
    }

    @Test
    public void contactIconsWorkOnlyWhenContactIsAllowedAndTheNumberOrAddressExists() {
        JournalDetailsActivity allowed = details("0", "5550100", "f@example.com");
        // With contact allowed and both a number and an address present, all three icons are in
        // their normal form.
        assertEquals(asList(R.drawable.icon_phone, R.drawable.icon_email, R.drawable.icon_message), icons(allowed));
        Intent call = touch(allowed, R.id.callImageView);
        assertEquals(asList(Intent.ACTION_CALL, "tel:5550100"), asList(call.getAction(), call.getDataString()));
        // The started intent carries the mail intent under EXTRA_INTENT, as a chooser does.
        Intent mail = touch(allowed, R.id.mailImageView).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("f@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The message intent takes the number from the address extra.
        assertEquals("5550100", touch(allowed, R.id.smsImageView).getStringExtra("address"));

        // An empty number dims the phone and message icons and leaves the mail icon as it is.
        assertEquals(asList(R.drawable.icon_phone_dim, R.drawable.icon_email, R.drawable.icon_message_dim), icons(details("0", "", "f@example.com")));
        assertEquals(asList(R.drawable.icon_phone, R.drawable.icon_email_dim, R.drawable.icon_message), icons(details("0", "5550100", "")));
        JournalDetailsActivity refused = details("1", "5550100", "f@example.com");
        // Flag "1" dims every icon even with a number and an address present, and a touch starts
        // nothing.
        assertEquals(asList(R.drawable.icon_phone_dim, R.drawable.icon_email_dim, R.drawable.icon_message_dim), icons(refused));
        assertEquals(null, touch(refused, R.id.callImageView));
    }

    @Test
    public void entryFieldAsksForTextAndCopiesAndPastes() throws Exception {
        JournalDetailsActivity details = details("0", "5550100", "f@example.com");
        details.findViewById(R.id.updateTextView).performClick();
        // An update with an empty field is refused with a popup.
        assertTrue(popupText().contains("Please enter the text"));
        EditText entry = (EditText) details.findViewById(R.id.contentEditText);
        entry.setText("Kind words");
        // A long press opens the copy and paste dialog.
        entry.performLongClick();
        tap(AlertDialog.BUTTON_NEGATIVE); // Copy
        // Clearing the field before pasting shows that the text came back through the clipboard.
        entry.setText("");
        entry.performLongClick();
        tap(AlertDialog.BUTTON_NEUTRAL); // Paste
        assertEquals("Kind words", entry.getText().toString());
    }

    @Test
    public void journalRowWithAnEmptyNameOrADateWithoutTimeIsDrawn() {
        JournalListObject row = new JournalListObject();
        row.setFullName("");
        // A date without a time part is shown as the raw string, and the empty name does not stop
        // the row from drawing.
        row.setCreatedDate("2024-03-24");
        View view = new JournalAdapter(RuntimeEnvironment.getApplication(), new ArrayList<JournalListObject>(asList(row)), 800, 480, 20)
                .getView(0, null, null);
        assertEquals("2024-03-24", ((TextView) view.findViewById(R.id.timestampTextView)).getText().toString());
    }

    @Test
    public void journalShownAgainPagesOnToTheFriendsAddedMeanwhile() throws Exception {
        friend(user, "Ann", "0");
        final ListView list = journal(1);
        // Friends added after the list loaded are fetched only when the tab is shown again.
        for (int i = 1; i <= 5; i++) {
            friend(user, "Friend" + i, "0");
        }
        TestSupport.showTabs(tabs.get(), 2, 3); // to the Favour tab and back
        // Shown again, the list pages on until all six friends are in.
        waitFor(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void offlineJournalPagesOnOnceTheNetworkIsBackAndShownAgainKeepsNoStaleRows() throws Exception {
        for (int i = 1; i <= 11; i++) {
            friend(user, "Friend" + i, "0");
        }
        final ListView list = journal(10); // pages 0 and 1 fill the screen; page 2 waits for a scroll to the end
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same connection can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the scroll's page request is refused with a popup.
        list.setSelection(9);
        assertTrue(popupText().contains("Network connection not available"));
        TestSupport.clickPopup(TestSupport.waitForPopup(), "OK");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the same scroll loads page 2 with the one remaining friend.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // The oldest friend comes last, so index 10 holds Friend1.
        assertEquals("Friend1 Lee", texts(list.getAdapter().getView(10, null, list)).get(0));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.showTabs(tabs.get(), 2, 3); // to the Favour tab and back
        assertTrue(popupText().contains("Network connection not available"));
        // Shown again offline, the list is emptied instead of keeping the earlier rows.
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void refusedEntryKeepsItsTextAndAFailedCallIsToldAndEndsTheWait() throws Exception {
        JournalDetailsActivity details = details("0", "5550100", "f@example.com"); // friend 7 is not this user's: refused
        EditText entry = (EditText) details.findViewById(R.id.contentEditText);
        entry.setText("Kind words");
        details.findViewById(R.id.updateTextView).performClick();
        assertTrue(popupText().contains("Contact not found")); // the refusal
        // The refused text stays in the field.
        assertEquals("Kind words", entry.getText().toString());
        TestSupport.clickPopup(TestSupport.waitForPopup(), "OK");
        TestSupport.failCalls(true);
        details.findViewById(R.id.updateTextView).performClick();
        waitForFailureToast();
        // A failed call also leaves the text in place.
        assertEquals("Kind words", entry.getText().toString());
    }
}

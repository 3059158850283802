/*
 * Drives the message board tab, the splash started by a push and the home tab under Robolectric
 * against the server TestSupport starts. Board rows are read once they are drawn. Pushes are
 * simulated either as a JSON extra on the splash intent or as a broadcast sent with the app's
 * receive permission. Each test starts the server first; the home test also signs in a user and
 * seeds friends and entries through TestSupport.
 */
package com.solnenex.cidyaf;

import static com.solnenex.cidyaf.TestSupport.friend;
import static com.solnenex.cidyaf.TestSupport.next;
import static com.solnenex.cidyaf.TestSupport.openTab;
import static com.solnenex.cidyaf.TestSupport.popupText;
import static com.solnenex.cidyaf.TestSupport.post;
import static com.solnenex.cidyaf.TestSupport.texts;
import static com.solnenex.cidyaf.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solnenex.cidyaf.adapter.MessageBoardAdapter;
import com.solnenex.cidyaf.object.MessageBoardObject;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The message board, opening the app from a push notification and the home summary. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushHomeTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    private static ListView board(final Activity tabs) throws Exception {
        final ListView list = (ListView) tabs.findViewById(R.id.messageListView);
        // Waits only for the first drawn rows; callers read getChildAt right after.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tabs as the splash opens them for a push notification with this title, once the board's posts are in. */
    private static TabFavorActivity openedByPush(String title) throws Exception {
        // The title is pasted into the JSON unescaped, so titles passed here must not contain
        // quotes or backslashes.
        Intent push = new Intent().putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"" + title + "\"}");
        TabFavorActivity tabs = next(Robolectric.buildActivity(SplashActivity.class, push).setup().get(), TabFavorActivity.class);
        board(tabs); // shown only on the Message Board tab
        return tabs;
    }

    @Test
    public void messageBoardShowsPostsWithLinksAndDatesAndTheNextPageAtTheEnd() throws Exception {
        Activity tabs = openTab(1).get();
        final ListView list = board(tabs);
        // Each row shows the title, the message and the creation date as dd/MM/yyyy.
        assertEquals(asList("Easter service times", "Services at 8am, 10am and 6pm. See http://example.org/easter for more.", "24/03/2024"),
                texts(list.getChildAt(0)));
        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.messageContentTextView);
        // A web address inside the message becomes a link span.
        assertEquals("http://example.org/easter", message.getUrls()[0].getURL());

        list.setSelection(4); // the end of page 1
        // The first page held five posts, and the next page brings two more.
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("Food drive this Saturday", texts(list.getAdapter().getView(5, null, list)).get(0));
    }

    @Test
    public void pushOpensTheBoardAndTheFirstLinkOfItsTitleAndAPushWhileTheSplashShowsIsToasted() throws Exception {
        // Of the two links in the title, only the first is opened.
        TabFavorActivity tabs = openedByPush("Sermon notes http://example.org/sermons/jan28 and http://example.org/more");
        Intent link = shadowOf(tabs).getNextStartedActivity();
        assertEquals(asList(Intent.ACTION_VIEW, "http://example.org/sermons/jan28"), asList(link.getAction(), link.getDataString()));

        // A splash is on screen while the broadcast arrives.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Sent with the permission, the broadcast reaches the app's receiver, which toasts the raw
        // JSON.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.solnenex.cidyaf.action.PUSH_MESSAGE_RECEIVE")
                .putExtra("pw_data_json_string", "{\"title\":\"Hello\"}"), "com.solnenex.cidyaf.permission.C2D_MESSAGE");
        // Delivers the broadcast and the toast, both queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("push message is {\"title\":\"Hello\"}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeCountsFavoursAndEntriesAndShowsTheKeptCountsFirstNextTime() throws Exception {
        String user = TestSupport.signedInUser();
        friend(user, "Ann", "0");
        post("update_journal_list", "FriendId", friend(user, "Bob", "0"), "TemplateText", "Called again", "UserId", user);
        final Activity tabs = openTab(4).get();
        // Waits for the fetched counts; the journal count of 3 is the two friends' first entries
        // plus the posted one.
        waitFor(() -> text(tabs, R.id.favourCountTextView).equals("2"));
        assertEquals("3", text(tabs, R.id.journalCountTextView));

        Activity again = Robolectric.buildActivity(TabFavorActivity.class).setup().get(); // the next visit: tap Home
        ((TabHost) again.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        // Read at once, without waiting, so these values come from what the first visit stored
        // rather than from a new fetch.
        assertEquals(asList("2", "3"), asList(text(again, R.id.favourCountTextView), text(again, R.id.journalCountTextView)));
    }

    @Test
    public void pushWithoutALinkInItsTitleOpensNothingMore() throws Exception {
        // A title without a link starts no further activity.
        assertEquals(null, shadowOf(openedByPush("Prayer meeting moved")).getNextStartedActivity());
    }

    @Test
    public void serverRefusalAndLostNetworkShowPopups() throws Exception {
        new PreferencesManager(RuntimeEnvironment.getApplication()).setStringValue("UserId", "0"); // unknown to the server
        openTab(4);
        // The server's refusal is shown as a popup.
        assertTrue(popupText().contains("User not found"));
        TestSupport.clickPopup(TestSupport.waitForPopup(), "OK");

        ListView list = board(openTab(1).get());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Scrolling to the end offline asks for the next page and raises the network popup.
        list.setSelection(4);
        assertTrue(popupText().contains("Network connection not available"));
    }

    @Test
    public void postWithADateWithoutTimeIsDrawn() {
        MessageBoardObject post = new MessageBoardObject();
        post.setMessageTitle("Picnic");
        post.setMessageMessage("Bring a dish.");
        // A date without a time part is shown as given.
        post.setMessageCreated("2024-03-24");
        assertEquals(asList("Picnic", "Bring a dish.", "2024-03-24"), texts(new MessageBoardAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<MessageBoardObject>(asList(post)), 800, 480, 20).getView(0, null, null)));
    }

    @Test
    public void pushOpensASecureOrAWwwLinkToo() throws Exception {
        assertEquals("https://example.org/easter", shadowOf(openedByPush("Easter https://example.org/easter")).getNextStartedActivity().getDataString());
        assertEquals("http://www.example.org/easter", shadowOf(openedByPush("Easter www.example.org/easter")).getNextStartedActivity().getDataString());
    }

    @Test
    public void boardShownAgainOfflineKeepsNoStaleRows() throws Exception {
        Activity tabs = openTab(1).get();
        final ListView list = board(tabs);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.showTabs(tabs, 2, 1); // to the Favour tab and back
        assertTrue(popupText().contains("Network connection not available"));
        // The offline reload empties the list rather than keeping the old rows.
        waitFor(() -> list.getChildCount() == 0);
    }
}

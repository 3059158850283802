package com.solnenex.cidyaf;

import static com.solnenex.cidyaf.TestSupport.clickPopup;
import static com.solnenex.cidyaf.TestSupport.popupText;
import static com.solnenex.cidyaf.TestSupport.texts;
import static com.solnenex.cidyaf.TestSupport.waitFor;
import static com.solnenex.cidyaf.TestSupport.waitForPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.romainpiel.shimmer.Shimmer;
import com.solnenex.cidyaf.adapter.FavourPagerAdapter;
import com.solnenex.cidyaf.favour.FavourHomeFragment;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The tabs, the About tab and doing a favour: TabFavorActivity with the Favour tab's pages. */
@RunWith(RobolectricTestRunner.class)
public class TabsFavourTest {

    /**
     * Built on the application context, so a test can set flags such as GOTOUpdates before the
     * activity opens and read back values the app writes, such as CategoryId or Journal count.
     */
    private final PreferencesManager pref = new PreferencesManager(RuntimeEnvironment.getApplication());
    /**
     * Set by open, or directly in a test; every helper below reads it, so the activity must be
     * built before any of them is called.
     */
    private TabFavorActivity tabs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signedInUser();
    }

    private TabFavorActivity open() throws Exception {
        // Runs before the build so the new activity's receivers register on the fresh instance;
        // otherwise receivers of activities from earlier tests would act on this test's broadcasts
        // too.
        TestSupport.newBroadcastManager();
        tabs = Robolectric.buildActivity(TabFavorActivity.class).setup().get();
        return tabs;
    }

    /** The page the tabs' pager (R.id.viewpager) or the Favour tab's pager (R.id.viewPager) shows. */
    private int pageOf(int pagerId) {
        return ((ViewPager) tabs.findViewById(pagerId)).getCurrentItem();
    }

    private TabWidget tabBar() {
        // The tab views are indexed 0 to 4 in the order the first test asserts: About, Message
        // Board, Favour, Journal, Home.
        return ((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget();
    }

    /** The pager page holding the view with that id. */
    private View page(int id) {
        // The id must lie inside a pager page. Searching from that page matters because several
        // pages hold a view with the same id, such as submitButton, and findViewById on the
        // activity returns only the first.
        View view = tabs.findViewById(id);
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void send(Intent intent) {
        // LocalBroadcastManager delivers through a handler on the main looper, so the idle call
        // makes the receivers act before the caller asserts anything.
        LocalBroadcastManager.getInstance(tabs).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the AlertSingleChoice popup that the spinner opens: tap it in the list, then "choose". */
    private void pick(TextView spinner, int item) throws Exception {
        // The click opens the popup; the list item is tapped by position (the same number is
        // passed as its id), and the choice only takes effect once the "choose" button is pressed.
        spinner.performClick();
        MaterialDialog dialog = waitForPopup();
        list(dialog.getWindow().getDecorView()).performItemClick(null, item, item);
        clickPopup(dialog, "choose");
    }

    /**
     * A depth-first search that returns the first ListView met in pre-order, or null when the tree
     * holds none.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The Favour tab's page fragment at that position, as its pager holds it. */
    private Fragment favourPage(int position) {
        return ((FavourPagerAdapter) ((ViewPager) tabs.findViewById(R.id.viewPager)).getAdapter()).getMyFragment(position);
    }

    /** Detaches the page (its view destroyed, the fragment kept) or attaches it again (its view made anew). */
    private static void attach(Fragment page, boolean attach) {
        // executePendingTransactions runs the commit at once, so after a detach the fragment's
        // getView is already null when this returns.
        FragmentTransaction transaction = page.getFragmentManager().beginTransaction();
        (attach ? transaction.attach(page) : transaction.detach(page)).commit();
        page.getFragmentManager().executePendingTransactions();
    }

    /** How many popups showing now say that. */
    private static int popupsSaying(String message) {
        // List.contains compares whole strings, so a popup counts only when one of its visible
        // texts equals the message exactly, not when it merely includes it.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(message)) {
                count++;
            }
        }
        return count;
    }

    private ExpandableListView loadedCategories() throws Exception {
        final ExpandableListView list = (ExpandableListView) tabs.findViewById(R.id.expandableListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3;
            }
        });
        return list;
    }

    private void swipe(int distance) {
        View swipe = tabs.findViewById(R.id.swipeLayout);
        // A single down at x=10 and an up at x=10+distance, with no move events between them. In
        // the tests, 90 leaves the Favour pager on page 0 and 150 moves it to page 1.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSelectedTab(int selected) {
        // Fixed at five tabs; the selected tab's title must use tab_text_color and every other
        // title white_color.
        for (int i = 0; i < 5; i++) {
            View tab = tabBar().getChildTabViewAt(i);
            int colour = tabs.getResources().getColor(i == selected ? R.color.tab_text_color : R.color.white_color);
            assertEquals("tab " + i, colour, ((TextView) tab.findViewById(R.id.title)).getCurrentTextColor());
        }
    }

    private int icon(int tab) {
        ImageView icon = (ImageView) tabBar().getChildTabViewAt(tab).findViewById(R.id.icon);
        // Under Robolectric the drawable remembers the resource id it was loaded from, so the icon
        // can be compared with R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsOpenOnFavourFollowTapsAndTheTabBroadcast() throws Exception {
        open();
        // The tabs open on index 2, the Favour tab, when no push flag is set.
        assertEquals(2, pageOf(R.id.viewpager));
        assertSelectedTab(2);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabBar().getTabCount(); i++) {
            titles.add(((TextView) tabBar().getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("About", "Message Board", "Favour", "Journal", "Home"), titles);

        tabBar().getChildTabViewAt(4).performClick();
        // The tap only takes effect on the pager once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pageOf(R.id.viewpager));
        assertSelectedTab(4);
        assertEquals(R.drawable.tab_home_selected, icon(4));
        assertEquals(R.drawable.tab_favor_def, icon(2));

        // Position 1 moves the tab pager to Message Board, and isTabHide true hides the whole tab
        // bar (GONE).
        send(new Intent("TabBottomFragment").putExtra("Position", 1).putExtra("isTabHide", true));
        assertEquals(1, pageOf(R.id.viewpager));
        assertSelectedTab(1);
        assertEquals(View.GONE, tabBar().getVisibility());
    }

    @Test
    public void tabsKeepTheChosenTabWhenRecreated() throws Exception {
        TestSupport.newBroadcastManager();
        ActivityController<TabFavorActivity> controller = Robolectric.buildActivity(TabFavorActivity.class).setup();
        tabs = controller.get();
        tabBar().getChildTabViewAt(4).performClick();
        waitFor(() -> pref.getStringValue("Journal count").length() > 0); // the Home tab's answer is in
        // recreate destroys this instance and builds a new one through the same controller; the
        // chosen tab (Home, index 4) must survive that.
        tabs = controller.recreate().get();
        assertEquals(4, pageOf(R.id.viewpager));
        assertSelectedTab(4);
    }

    @Test
    public void tabsOpenOnMessageBoardAfterAPush() throws Exception {
        // Set before the build so the activity reads it on start; it must open on Message Board
        // and clear the flag.
        pref.setBooleanValue("GOTOUpdates", true);
        open();
        assertEquals(1, pageOf(R.id.viewpager));
        assertFalse(pref.getBooleanValue("GOTOUpdates"));
    }

    @Test
    public void backStepsThroughTheFavourPagesThenCloses() throws Exception {
        open();
        // First moves the Favour pager to page 2 and hides the tab bar, the state a category pick
        // leaves behind.
        send(new Intent("FavourHomeFragment").putExtra("Position", 2));
        send(new Intent("TabBottomFragment").putExtra("Position", 2).putExtra("isTabHide", true));
        // Each back press steps the inner pager back one page; the first one also shows the tab
        // bar again. Once page 0 is reached, a further press finishes the activity.
        tabs.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pageOf(R.id.viewPager));
        assertEquals(View.VISIBLE, tabBar().getVisibility());
        tabs.onBackPressed();
        assertEquals(0, pageOf(R.id.viewPager));
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void aboutTabShowsTheAboutText() throws Exception {
        open();
        tabBar().getChildTabViewAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(page(R.id.aboutTextView)).contains(tabs.getString(R.string.about_text)));
    }

    @Test
    public void favourGoesFromSwipeToTheJournal() throws Exception {
        open();
        swipe(90);
        assertEquals(0, pageOf(R.id.viewPager));
        swipe(150);
        ExpandableListView list = loadedCategories();
        assertEquals(1, pageOf(R.id.viewPager));
        for (int i = 0; i < 3; i++) {
            assertTrue(list.isGroupExpanded(i));
        }
        // performItemClick on an ExpandableListView takes flat positions, which count group
        // headers, so child 1 of group 0 is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, flat, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The three ids are joined into one string so a single assertion shows them all when it
        // fails.
        assertEquals("1/12/102", pref.getStringValue("CategoryId") + "/" + pref.getStringValue("SubCategoryId")
                + "/" + pref.getStringValue("TemplateId"));
        String template = "I gave a lift to an appointment and back home again.";
        assertEquals(template, pref.getStringValue("TemplateName"));
        assertEquals(2, pageOf(R.id.viewPager));
        assertEquals(View.GONE, tabBar().getVisibility());
        assertTrue(texts(page(R.id.templateTextView)).contains(template));

        // Searched within the template page, since the form page holds a submitButton too.
        page(R.id.templateTextView).findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pageOf(R.id.viewPager));
        View form = page(R.id.firstNameEditText);
        // nanoTime makes the name distinct, so the journal row found later is this favour's.
        String name = "Friend" + System.nanoTime();
        ((TextView) form.findViewById(R.id.firstNameEditText)).setText(name);
        ((TextView) form.findViewById(R.id.emailEditText)).setText(TestSupport.uniqueEmail());
        // Gender item 1 and phase item 2 read "Female" and "Adult", as the next assertion checks.
        pick((TextView) form.findViewById(R.id.genderSpinner), 1);
        pick((TextView) form.findViewById(R.id.phaseLifeSpinner), 2);
        assertEquals("Female Adult", texts(form.findViewById(R.id.genderSpinner)).get(0) + " "
                + texts(form.findViewById(R.id.phaseLifeSpinner)).get(0));
        form.findViewById(R.id.submitButton).performClick();
        MaterialDialog popup = waitForPopup();
        assertTrue(popupText(), popupText().contains("Favour recorded"));
        clickPopup(popup, "OK");
        // Confirming the popup lands on the tab pager's Journal tab (index 3) with the tab bar
        // visible again.
        assertEquals(3, pageOf(R.id.viewpager));
        assertEquals(View.VISIBLE, tabBar().getVisibility());
        final ListView journal = (ListView) tabs.findViewById(R.id.journalListView);
        // The user was registered fresh in setUp, so the journal holds exactly this one favour
        // once the app's call returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return journal.getAdapter().getCount() == 1;
            }
        });
        assertTrue(texts(journal.getAdapter().getView(0, null, journal)).contains(name));
    }

    @Test
    public void favourFormChecksItsFields() throws Exception {
        open();
        // The form is reached by broadcast, without a category being picked first.
        send(new Intent("FavourHomeFragment").putExtra("Position", 4));
        View form = page(R.id.firstNameEditText);
        View submit = form.findViewById(R.id.submitButton);
        // The checks run in this order: first name, email or mobile, email format, gender, phase
        // of life. Each later check is reached only once the earlier fields are filled.
        submit.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.firstNameCompulsary).getVisibility());

        ((TextView) form.findViewById(R.id.firstNameEditText)).setText("Anna");
        submit.performClick();
        // popupText waits for the showing popup and lists its visible texts, message first and
        // then the button.
        assertEquals("[Please Enter Email or Mobile, OK]", popupText());
        clickPopup(waitForPopup(), "OK");

        ((TextView) form.findViewById(R.id.emailEditText)).setText("anna@");
        submit.performClick();
        assertEquals("[Enter valid emailID, OK]", popupText());
        clickPopup(waitForPopup(), "OK");

        ((TextView) form.findViewById(R.id.emailEditText)).setText("anna@example.com");
        submit.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.genderSpinnerCompulsary).getVisibility());

        pick((TextView) form.findViewById(R.id.genderSpinner), 0);
        submit.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.phaseSpinnerCompulsary).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.genderSpinnerCompulsary).getVisibility());
    }

    @Test
    public void categoryListShowsANewerAnswer() throws Exception {
        open();
        ExpandableListView list = loadedCategories();
        // A newer category answer sent by broadcast must replace the three loaded groups with its
        // single group and single child.
        send(new Intent("FavourCategoryFragment").putExtra("Response", "{\"status\":\"200\",\"message\":\"Category list\",\"data\":"
                + "[{\"CategoryId\":4,\"CategoryName\":\"Prayer\",\"SubCategoryId\":\"41\",\"SubCategoryName\":\"Pray Together\","
                + "\"TemplateId\":\"401\",\"TemplateText\":\"We prayed together.\"}]}"));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(texts(list.getExpandableListAdapter().getGroupView(0, true, null, list)).contains("Prayer"));
    }

    @Test
    public void categoryAnswerIsTakenOnce() throws Exception {
        open();
        loadedCategories();
        // Exactly one popup, not zero or two, may carry this status-201 message.
        send(new Intent("FavourCategoryFragment").putExtra("Response", "{\"status\":\"201\",\"message\":\"No favours yet\",\"data\":[]}"));
        assertEquals(1, popupsSaying("No favours yet"));
    }

    @Test
    public void favourFormOffersEachChoiceOnceAfterItsViewIsMadeAgain() throws Exception {
        open();
        send(new Intent("FavourHomeFragment").putExtra("Position", 3));
        Fragment form = favourPage(3);
        // Detaching and attaching again destroys the form's view and builds it anew while the
        // fragment itself is kept.
        attach(form, false);
        attach(form, true);
        shadowOf(Looper.getMainLooper()).idle();

        form.getView().findViewById(R.id.genderSpinner).performClick();
        // The gender popup must list its two choices once each, not repeated after the view was
        // rebuilt.
        assertEquals(2, list(waitForPopup().getWindow().getDecorView()).getAdapter().getCount());
    }

    @Test
    public void swipeLabelStopsShimmeringWhenItsViewIsGone() throws Exception {
        open();
        FavourHomeFragment home = (FavourHomeFragment) favourPage(0);
        // The host ends an endless animator after one repeat: start the shimmer again, as it runs on a device.
        home.toggleAnimation();
        // shimmer is a private field of the fragment, read by reflection since the test needs the
        // running Shimmer itself.
        Field field = FavourHomeFragment.class.getDeclaredField("shimmer");
        field.setAccessible(true);
        Shimmer shimmer = (Shimmer) field.get(home);
        assertTrue(shimmer.isAnimating());
        // After the detach the view is gone, and the shimmer must have stopped with it.
        attach(home, false);
        assertEquals(null, home.getView());
        assertFalse(shimmer.isAnimating());
    }
}

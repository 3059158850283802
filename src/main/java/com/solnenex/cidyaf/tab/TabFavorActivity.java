/*
 * Shows a five-tab bottom bar kept in step with a swipeable pager. Each tab's content is an empty
 * placeholder, and the real pages come from the pager adapter. Tab changes move the pager and page
 * changes move the tab; each side checks for equality first, so the two listeners stop after one
 * round. While the activity is resumed, a local broadcast can jump to a page and show or hide the
 * tab strip. Responses, errors and some back presses are forwarded to the fragment on the current
 * page through FragmentInterface.
 */
package com.solnenex.cidyaf.tab;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.adapter.TabPagerAdapter;
import com.solnenex.cidyaf.api.ActivityNetworkListener;
import com.solnenex.cidyaf.customclass.CustomViewPager;
import com.solnenex.cidyaf.fragments.AboutFragment;
import com.solnenex.cidyaf.fragments.FavourFragment;
import com.solnenex.cidyaf.fragments.HomeFragment;
import com.solnenex.cidyaf.fragments.JournalFragment;
import com.solnenex.cidyaf.fragments.MessageBoardFragment;
import com.solnenex.cidyaf.listener.FragmentActivityInterface;
import com.solnenex.cidyaf.listener.FragmentInterface;
import com.solnenex.cidyaf.utils.PreferencesManager;

import java.util.HashMap;

/**
 * Acts as the pager's page-change listener and as the network and fragment callback target for the
 * pages it hosts.
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TabFavorActivity extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,FragmentActivityInterface,ActivityNetworkListener {

	// This is the Adapter being used to display the tab's page
	private TabPagerAdapter mPagerAdapter;
	// contains list of Tabs
	private TabHost mTabHost;
	/**
	 * Swiping can be switched on and off by hosted pages through swipeOn and swipeOff.
	 */
	private CustomViewPager mViewPager;
	PreferencesManager myPref;
	/**
	 * Screen size read from preferences in onCreate; it must be set before initialiseTabHost runs,
	 * because every tab icon size and padding scales from it.
	 */
	int width, height;

	// Maintains the info about each tab
	private class TabInfo {
		private String tag;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
		}
	}

	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();

	/**
	 * Starts at -1 until isFragmentVisible first records the page that was on screen.
	 */
	int previousPosition = -1;

	private BroadcastReceiver onEvent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 when "Position" is absent, so such a broadcast jumps to
				// the first page.
				int pos = bundle.getInt("Position");
				mViewPager.setCurrentItem(pos);

				// A missing "isTabHide" reads as false, which leaves the tab strip visible.
				boolean hideTabWidget = bundle.getBoolean("isTabHide");
				if (hideTabWidget) {
					mTabHost.getTabWidget().setVisibility(View.GONE);
				} else {
					mTabHost.getTabWidget().setVisibility(View.VISIBLE);

				}
			}

		}
	};

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		myPref = new PreferencesManager(this);

		width = myPref.getIntValue("ScreenWidth");
		height = myPref.getIntValue("ScreenHeight");
		// Initialise the TabHost
		this.initialiseTabHost(savedInstanceState);
		// The pager does not exist yet at this point, so the tab listener's null check keeps this
		// restore from touching it.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per the saved state
		}
		// Intialise ViewPager
		this.intialiseViewPager();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab selected
		super.onSaveInstanceState(outState);
	}

	/**
	 * Initialise ViewPager
	 */
	private void intialiseViewPager() {
		// Pages are supplied by TabPagerAdapter, not by the TabHost, whose tabs only carry empty
		// views.
		this.mPagerAdapter = new TabPagerAdapter(super.getSupportFragmentManager());
		this.mViewPager = (CustomViewPager) super.findViewById(R.id.viewpager);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(this);
		
		// One-shot flag: when set, the pager opens on page 1 instead of the default page 2. It is
		// cleared right away, so the next launch opens on page 2 again.
		boolean gotoUpdates = myPref.getBooleanValue("GOTOUpdates");
		if(gotoUpdates){
			mViewPager.setCurrentItem(1);
		} else {
			mViewPager.setCurrentItem(2);
		}
		myPref.setBooleanValue("GOTOUpdates", false);
	}

	/**
	 * Initialise the Tab Host
	 */
	private void initialiseTabHost(Bundle args) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// Tab For About
		TabFavorActivity.this.addTabWidget(0, AboutFragment.class, args,
				getString(R.string.tab_text1));

		// Tab For Message Board
		TabFavorActivity.this.addTabWidget(1, MessageBoardFragment.class, args,
				getString(R.string.tab_text2));

		// Tab For Favour
		TabFavorActivity.this.addTabWidget(2, FavourFragment.class, args,
				getString(R.string.tab_text3));

		// Tab for journal
		TabFavorActivity.this.addTabWidget(3, JournalFragment.class, args,
				getString(R.string.tab_text4));

		// Tab for home
		TabFavorActivity.this.addTabWidget(4, HomeFragment.class, args,
				getString(R.string.tab_text5));

		// addTabWidget gave every tab its default look, so the first tab is restyled here as the
		// selected one.
		LinearLayout view = (LinearLayout) mTabHost.getTabWidget()
				.getChildTabViewAt(0);
		TextView tv = (TextView) view.findViewById(R.id.title);
		ImageView tabIcon = (ImageView) view.findViewById(R.id.icon);
		tv.setTextColor(getResources().getColor(R.color.tab_text_color));
		tabIcon.setImageResource(getSelectedTabImage(0));

		// Icon size is 6.6% of screen height by 12% of width, truncated. For example, a 1080x1920
		// screen gives (int) 126.72 = 126 high and (int) 129.6 = 129 wide.
		int mHeight = (int) (height * 0.066);
		int mWidth = (int) (width * 0.12);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
		tabIcon.setLayoutParams(params);

		// TabHost keeps a single change listener, so the anonymous listener set next replaces this
		// one.
		mTabHost.setOnTabChangedListener(this);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String id) {
				int pos = mTabHost.getCurrentTab();
				int count = mTabHost.getTabWidget().getChildCount();
				// Restyles every tab on each change: the current one gets the selected colour and
				// image, and all others go back to white text and the default image.
				for (int i = 0; i < count; i++) {
					LinearLayout view = (LinearLayout) mTabHost
							.getTabWidget().getChildTabViewAt(i);
					TextView tv = (TextView) view.findViewById(R.id.title);
					ImageView tabIcon = (ImageView) view
							.findViewById(R.id.icon);

					if (i == pos) {
						tv.setTextColor(getResources().getColor(
								R.color.tab_text_color));
						tabIcon.setImageResource(getSelectedTabImage(i));
					} else {
						tv.setTextColor(getResources().getColor(
								R.color.white_color));
						tabIcon.setImageResource(getDefaultTabImage(i));
					}
				}
				// The null check covers changes made in onCreate before the pager exists. The
				// equality check stops onPageSelected from bouncing the change back.
				if (mViewPager != null && mViewPager.getCurrentItem() != pos) {
					mViewPager.setCurrentItem(pos);
				}
			}
		});
	}

	/** Method to add the tab */
	private void addTabWidget(int position, Class<?> clazz, Bundle args,
			String tabText) {
		// inflate the tab_widget.xml file. This XML file will be added as
		// the indicator View
		View tabView = LayoutInflater.from(this).inflate(
				R.layout.tab_widget, null, false);
		LinearLayout layout = (LinearLayout) tabView
				.findViewById(R.id.tabLayout);
		TextView tabTextView = (TextView) tabView
				.findViewById(R.id.title);
		ImageView tabIcon = (ImageView) tabView.findViewById(R.id.icon);

		tabView.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));

		tabIcon.setImageResource(getDefaultTabImage(position));
		tabTextView.setText(tabText);

		// Padding is 1.5% of screen height; on a 1920-pixel-high screen that is (int) 28.8 = 28.
		// It is applied above the icon and below the text.
		int padding = (int) (height * 0.015);
		int mHeight = (int) (height * 0.066);
		int mWidth = (int) (width * 0.12);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth,
				mHeight);
		tabIcon.setLayoutParams(params);

		tabIcon.setPadding(0, padding, 0, 0);	
		tabTextView.setPadding(0, 0, 0, padding);

		// Tags take the form "Tab0" to "Tab4"; onSaveInstanceState stores this tag and onCreate
		// restores the tab by it.
		TabHost.TabSpec tSpec = mTabHost.newTabSpec("Tab" + position)
				.setIndicator(tabView);

		TabInfo tabInfo = new TabInfo(("Tab" + position), clazz, args);
		AddTab(this, mTabHost, tSpec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);
	}

	/**
	 * Maps a tab position to its unselected icon. Positions outside 0 to 4 yield 0.
	 */
	private int getDefaultTabImage(int pos) {
		int id = 0;
		if (pos == 0) {
			id = R.drawable.tab_about_def;
		} else if (pos == 1) {
			id = R.drawable.tab_message_def;
		} else if (pos == 2) {
			id = R.drawable.tab_favor_def;
		} else if (pos == 3) {
			id = R.drawable.tab_journal_def;
		} else if (pos == 4) {
			id = R.drawable.tab_home_def;
		}
		return id;
	}

	/**
	 * Same mapping as getDefaultTabImage, but returns the highlighted icons.
	 */
	private int getSelectedTabImage(int pos) {
		int id = 0;
		if (pos == 0) {
			id = R.drawable.tab_about_selected;
		} else if (pos == 1) {
			id = R.drawable.tab_message_selected;
		} else if (pos == 2) {
			id = R.drawable.tab_favor_selected;
		} else if (pos == 3) {
			id = R.drawable.tab_journal_selected;
		} else if (pos == 4) {
			id = R.drawable.tab_home_selected;
		}
		return id;
	}

	/** Adds the tab to the host with an empty content view */
	private static void AddTab(TabFavorActivity activity, TabHost tabHost,
			TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/**
	 * on Tab change
	 */
	public void onTabChanged(String tag) {
		int pos = this.mTabHost.getCurrentTab();
		if (this.mViewPager.getCurrentItem() != pos) {
			this.mViewPager.setCurrentItem(pos);
		}

	}

	/**
	 * Tab Factory used for custom tabs
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		/**
		 * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
		 */
		public View createTabContent(String tag) {
			// An empty zero-size view, because the visible content for each tab is drawn by the
			// pager.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	public void onPageSelected(int position) {

		// Only moves the tab when it differs, so the tab listener's own equality check ends the
		// sync there.
		if (mTabHost.getCurrentTab() != position) {
			mTabHost.setCurrentTab(position);
		}
	}

	public void onPageScrollStateChanged(int state) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void isFragmentVisible(boolean isFrVisible) {

		// The current page is resumed only when isFrVisible is true. The page recorded last time
		// is paused only if the position changed. For example, moving from 2 to 3 resumes page 3,
		// pauses page 2 and records 3.
		int currentPos = mViewPager.getCurrentItem();
		FragmentInterface finterface = (FragmentInterface) mPagerAdapter.getMyFragment(currentPos);

		if (finterface != null && isFrVisible) {
			finterface.onResumeFragment();
		}

		FragmentInterface previous = (FragmentInterface) mPagerAdapter
				.getMyFragment(previousPosition);
		if (previous != null && previousPosition != currentPos)
			previous.onPauseFragment();

		previousPosition = currentPos;
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only between onResume and onPause, so broadcasts are ignored
		// while the activity is in the background.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onEvent);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onEvent);
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and removed in onPause, so only one registration is active at
		// a time.
		IntentFilter intentFilter = new IntentFilter("TabBottomFragment");
		LocalBroadcastManager.getInstance(this).registerReceiver(onEvent,
				intentFilter);
	}

	public void onBackPressed() {
		int mcurrentItem = this.mViewPager.getCurrentItem();
		// On page 2 the back press is consumed and handed to that page as updateStatus(null,
		// "onBackPressed"); on every other page the default behaviour runs.
		if (mcurrentItem == 2) {
			FragmentInterface finterface = (FragmentInterface) mPagerAdapter
					.getMyFragment(mcurrentItem);
			if (finterface != null) {
				finterface.updateStatus(null, "onBackPressed");
			}
		} else
			super.onBackPressed();
	}

	@Override
	public <T> void onResponse(T response, String mTag) {
		// Both responses and errors are reduced to strings and delivered with their tag to
		// whichever page is current when the callback arrives.
		sendResponseToFragment(response.toString(), mTag);
	}
	@Override
	public void onError(Object error, String mTag) {
		sendResponseToFragment(error.toString(), mTag);
	}
	

	private void sendResponseToFragment(String object, String mTag) {
		// If the adapter returns no fragment for the current page, the message is dropped.
		int currentPos = mViewPager.getCurrentItem();
		FragmentInterface finterface = (FragmentInterface) mPagerAdapter.getMyFragment(currentPos);
		if (finterface != null) {
			finterface.updateStatus(object, mTag);
		}
	}
	
	/**
	 * Delegates to CustomViewPager; paired with swipeOff for pages that need to stop horizontal
	 * swipes.
	 */
	public void swipeOn() {
		mViewPager.setEnabledSwipe(true);
	}
	
	public void swipeOff() {
		mViewPager.setEnabledSwipe(false);
	}

}

/*
 * Shows the splash screen, stores screen dimensions and text sizes in preferences for later
 * screens, and starts push registration. When the launch intent carries a push event, it saves the
 * push title and opens the tab screen at once. Otherwise it waits a configured delay and opens the
 * tab screen or the login screen, depending on the stored login flag. While the activity is
 * visible, receivers show push payloads as toasts and clear handled push extras from the current
 * intent.
 */
package com.solnenex.cidyaf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.solnenex.cidyaf.activity.LoginActivity;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	Handler myHandler = new Handler();
	/**
	 * Kept so onDestroy can cancel the delayed navigation if the activity goes away first.
	 */
	Runnable myRunnable = null;
	PreferencesManager myPref;
	ImageView splashImageView, appLogoImageView;


	/**
	 * Passes registration broadcasts to checkMessage, which toasts any push event and strips
	 * handled extras.
	 */
	@SuppressWarnings("deprecation")
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// "pw_data_json_string" holds the JSON payload of the push notification.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		myPref = new PreferencesManager(SplashActivity.this); 
		splashImageView = (ImageView)findViewById(R.id.splashImageView);
		appLogoImageView = (ImageView)findViewById(R.id.appLogoImageView);
		// Must run before setDynamicValues and calculateTextSize, which read ScreenWidth and
		// ScreenHeight back from preferences.
		calculateScreenSize();
		setDynamicValues();
		calculateTextSize();
		myPref.setStringValue("deviceType", "android");
		calculateScreenSize();
		registerReceivers();
		PushManager pushManager = PushManager.getInstance(this);
		// Startup failures are ignored so that registerForPushNotifications is still attempted.
		try {
			pushManager.onStartup(this);
		} catch(Exception e) {
		}
		pushManager.registerForPushNotifications();
		// Reset on every launch so that only a push launch sets it.
		myPref.setBooleanValue("GOTOUpdates", false);
		if (getIntent() != null) {
			if (getIntent().hasExtra("PUSH_RECEIVE_EVENT")) {
				myPref.setBooleanValue("GOTOUpdates", true);
				String message = getIntent().getExtras().getString("PUSH_RECEIVE_EVENT");
				// Cleared first so that a missing or unparsable title leaves an empty message
				// instead of a stale one.
				myPref.setStringValue("PushMessage", "");
				if (message != null) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						String title = jsonObject.getString("title");
						myPref.setStringValue("PushMessage", title);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// A push launch skips the delay and the login check and goes straight to the tab
				// screen.
				Intent mainActivity = new Intent(SplashActivity.this, TabFavorActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SplashActivity.this.startActivity(mainActivity);
				AppUtils.callNextActivityAnimation(SplashActivity.this);
				finish();
			} else {
				moveNextScreen();
			}
		} else {
			moveNextScreen();
		}
	}

	/**
	 * Sizes are fractions of the stored screen size; for 1080x1920 the splash image is 810x491 and
	 * the logo is 249 square with a 55 top margin and a left margin of 810-165=645.
	 */
	private void setDynamicValues() {
		int width = myPref.getIntValue("ScreenWidth");
		int height = myPref.getIntValue("ScreenHeight");
		int splashHeight = (int)((height)*0.256);
		int splashWidth = (int)((width)*0.75);
		RelativeLayout.LayoutParams heartParams = new RelativeLayout.LayoutParams(splashWidth,splashHeight);
		splashImageView.setLayoutParams(heartParams);

		int splashImageHeight = (int)((height)*0.13);
		int splashImagepadding =  (int)((width)*0.051);
		RelativeLayout.LayoutParams splashImageparams = new RelativeLayout.LayoutParams(splashImageHeight,splashImageHeight);
		splashImageparams.setMargins(splashWidth-(splashImagepadding*3), splashImagepadding, 0, 0);
		appLogoImageView.setLayoutParams(splashImageparams);
	}

	/**
	 * Stores dimension resources as pixels; the title bar is 6.6% of the height, for example 126
	 * for 1920.
	 */
	private void calculateTextSize(){
		int titleTextSize = getResources().getDimensionPixelSize(R.dimen.appTextSize);
		int buttonTextSize = getResources().getDimensionPixelSize(R.dimen.buttonTextSize);
		int editTextSize = getResources().getDimensionPixelSize(R.dimen.editTextSize);

		int dropDownTextSize = getResources().getDimensionPixelSize(R.dimen.dropDownTextSize);
		myPref.setIntValue("titleTextSize", titleTextSize);
		myPref.setIntValue("buttonTextSize", buttonTextSize);
		myPref.setIntValue("editTextSize", editTextSize);
		myPref.setIntValue("dropDownTextSize", dropDownTextSize);
		int height = myPref.getIntValue("ScreenHeight");
		int titleBarHeight = (int)((height)*0.066);
		myPref.setIntValue("titleBarHeight", titleBarHeight);
	}

	private void moveNextScreen() {

		// postDelayed takes milliseconds, so the resource value is read as a delay in ms.
		int time = getResources().getInteger(R.integer.splash_time_out);	
		myRunnable = new Runnable() {
			@Override
			public void run() {
				// The flags are read when the delay ends, not when it is scheduled.
				boolean isLogin = myPref.getBooleanValue("isLogin");
				boolean gotoUpdates = myPref.getBooleanValue("GOTOUpdates");
				Intent intent;
				if (isLogin) {
					intent = new Intent(SplashActivity.this, TabFavorActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, LoginActivity.class);
				}
				if (gotoUpdates) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				startActivity(intent);
				AppUtils.callNextActivityAnimation(SplashActivity.this);
				finish();
			}
		};
		myHandler.postDelayed(myRunnable, time);

	}

	private void calculateScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = getDisplaySize(display);
		int width = size.x;
		int height = size.y;
		myPref.setIntValue("ScreenWidth", width);
		myPref.setIntValue("ScreenHeight", height);
	}


	@SuppressWarnings("deprecation")
	private Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		// Stops the pending navigation from starting a new screen after this activity is
		// destroyed.
		if (myRunnable != null) {
			myHandler.removeCallbacks(myRunnable);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		registerReceivers();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceivers();
	}

	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		// The permission argument accepts broadcasts only from senders holding the package's
		// C2D_MESSAGE permission.
		registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	/**
	 * unregisterReceiver throws for a receiver that is not registered; each call is guarded
	 * separately, so a repeat call after onPause does no harm and one failure does not skip the
	 * other receiver.
	 */
	public void unregisterReceivers() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * The intent extras are reset even when no push event is present, so a registration intent
	 * also loses its event extra.
	 */
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				Log.v("intentMessage", "***"+intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			}
			resetIntentValues();
		}
	}


	/**
	 * At most one extra is removed per call: the first present in the order push, register,
	 * unregister, register error, unregister error.
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}
		setIntent(mainAppIntent);
	}


	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Set before checkMessage so that resetIntentValues strips extras from this new intent
		// rather than the old one.
		setIntent(intent);
		checkMessage(intent);
	}

}

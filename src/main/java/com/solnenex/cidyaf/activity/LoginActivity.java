/*
 * Drives the sign-in screen, offering email and password login or Facebook sign-in, and routes
 * users to registration, password reset or the tabbed home screen. onCreate reads the stored
 * screen size and text sizes, binds the views, sizes them proportionally and wires clicks to
 * onClick. Email login validates the fields and posts to the login API, while the Facebook path
 * opens a session, fetches the user's email and posts it to the registration API. Both requests
 * share one ApiService whose answers come back through onResponse or onError, routed by tag to the
 * matching parser.
 */
package com.solnenex.cidyaf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ActivityNetworkListener;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the ApiService callback target; TAGS supplies the request
 * tags and NETWORK_ERROR text used below.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
ActivityNetworkListener,TAGS{
	
	PreferencesManager myPref;
	/**
	 * Stored screen size in pixels, read once in onCreate; every proportional size in
	 * setDynamicValues is derived from these two.
	 */
	int width,height;
	ImageView iconEmailImageView,iconPasswordImageView;
	/**
	 * Email taken from the Facebook profile; cleared on each Facebook tap and later passed to
	 * RegisterActivity when registration answers status 400.
	 */
	String emailId="";
	
	
	// Login Page UI Components Here
	LinearLayout heartLayout,signInLayout,editPasswordLayout,editUserNameLayout,signUPLayout,
	             facebookLayout,alreadyAccLayout;
	TextView forgotTextView,signupTextView,fbTextView,alreadyAccTextView;
	EditText emailIdEditText,passwordEditText;
	Button signInButton;
	ImageView heartImageView,facebookImageView,signupImageView;
	
	
	//Initial Setup
	Dialog progressDialog = null;
	/**
	 * Single network client shared by login and Facebook registration; requests are told apart
	 * only by the tag passed with each call.
	 */
	ApiService apiservice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	
		//Initial Setup
		myPref = new PreferencesManager(this);
		apiservice = new ApiService(this, getLocalClassName());
		// The dialog is built once here but shown only when a request is sent, and hidden again in
		// onResponse or onError.
		progressDialog = AppUtils.showCustomDialog(this);
		
		width = myPref.getIntValue("ScreenWidth");
		height = myPref.getIntValue("ScreenHeight");
		
		// Order matters: views must be bound before listeners, layout params or text sizes touch
		// them.
		initializeViews();
		setOnClickListeners();
		setDynamicValues();
		setTextSizes();
		
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Pressing Done on the password field triggers the same path as tapping Sign In;
		    	// the method still returns false, so the action is not marked consumed.
		    	boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	signInButton.performClick();
		            handled = false;
		        }
		        return handled;
		    }
		});
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the Facebook session only when not cancelled, letting the
		// pending openForRead call complete and fire its status callback.
		if (resultCode != Activity.RESULT_CANCELED)
		{
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only the four views registered in setOnClickListeners reach this switch; any other id
		// falls to default and does nothing.
		switch (view.getId()) {
		
		
		case R.id.signup_icon:
			startActivity(new Intent(this, RegisterActivity.class));
			AppUtils.callNextActivityAnimation(this);
			break;
			
		case R.id.facebook_icon:
			// Cleared first so a stale address from an earlier Facebook attempt cannot be passed
			// on if the new one fails.
			emailId ="";
			getUserDetailsFromFacebook();
			break;
			
		case R.id.signInButton:
			performLogin();
			break;
		case R.id.forgotTextView:
			startActivity(new Intent(this, ForgotActivity.class));
			AppUtils.callNextActivityAnimation(this);
			break;
			
			
		default:
			break;
		
		}
	}
	
	//LoginAPI call
	private void performLogin() {
		// This local shadows the emailId field, so a typed address is never stored there or handed
		// to RegisterActivity.
		String emailId = emailIdEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		boolean isValid = AppUtils.isEmailValid(emailId);
		
		// Checks run in order and stop at the first failure: empty email, malformed email, empty
		// password, then no network; only when all pass is the request sent.
		if (emailId.length() == 0){
			new AlertOK(this).showpopup("Enter the emailId");
		}else if(!isValid){
			new AlertOK(this).showpopup("Enter valid emailID");
		}
		else if (password.length() == 0){
			new AlertOK(this).showpopup("Enter the password");
		} else {
			if (AppUtils.isNetworkAvailable(this)) {
				String url = getString(R.string.login_api);
				HashMap<String, String> map = URLParams.loginParams(emailId,
						password);
				apiservice.setParams(map);
				apiservice.makeStringPostRequest(url,TAG_LOGIN);
				// The dialog appears after the request is queued; the response handlers are the
				// only place it is hidden.
				AppUtils.showProgressDialog(progressDialog);
			} else {
				new AlertOK(this)
						.showpopup(NETWORK_ERROR);
			}
		}
		
	}
	
	//API Call Response Here
	@Override
	public <T> void onResponse(T response, String tagName) {
		AppUtils.hideProgressDialog(progressDialog);
		
		//Validate Registration or Login Response
		if(tagName.equals(TAG_REGISTER)){
			validateRegistration(response.toString());
		}else if(tagName.equals(TAG_LOGIN)){
			validateLoginResponse(response.toString());
		}
		
	}
	
	
	
	
	private void validateLoginResponse(String response) {
		try{
			// Login answers: 200 stores the user id and login flag, then replaces this screen with
			// the tabbed home; 201 shows the server message; any other status is ignored silently.
			if(response!=null){
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				String message = json.getString("message");
				
				// Status is compared as a string, so the JSON must carry it in a form whose string
				// value is exactly "200" or "201".
				if(status.equals("200")){
					String userId = json.getString("UserId");
					myPref.setStringValue("UserId", userId);
					myPref.setBooleanValue("isLogin", true);
					// finish precedes startActivity so this screen is removed from the back stack
					// and Back from the home screen does not return here.
					finish();
					startActivity(new Intent(this, TabFavorActivity.class));
					AppUtils.callNextActivityAnimation(this);
					
				}else if(status.equals("201")){
					new AlertOK(this).showpopup(message);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	private void validateRegistration(String response) {
		try{
			if(response!=null){
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				String message = json.getString("message");
				// UserId is read before the status is checked, so any reply lacking it throws into
				// the catch and none of the branches run.
				String userId = json.getString("UserId");
				
				// Registration answers: 300 logs the user in as in the login path, 400 opens
				// RegisterActivity with the Facebook email and returned id, 201 shows the message.
				if(status.equals("300")){
					myPref.setStringValue("UserId", userId);
					myPref.setBooleanValue("isLogin", true);
					finish();
					startActivity(new Intent(this, TabFavorActivity.class));
					AppUtils.callNextActivityAnimation(this);
					
				}else if(status.equals("400")){
					Intent intent = new Intent(this,RegisterActivity.class);
					intent.putExtra("emailId", emailId);
					intent.putExtra("userId", userId);
					startActivity(intent);
					AppUtils.callNextActivityAnimation(this);
					
				}else if(status.equals("201")){
					new AlertOK(this).showpopup(message);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		
	}
	
	//API Call Error Response Here
	@Override
	public void onError(Object error, String tagName) {
		// Hides the dialog for either request, then shows the error text as a toast and in the
		// verbose log.
		AppUtils.hideProgressDialog(progressDialog);
		AppUtils.showToast(this, error.toString());
		Log.v("Error Response", ""+error.toString());
	}
	public void getUserDetailsFromFacebook() {
		try {
			List<String> permissions = new ArrayList<String>();
			// Asks only for the email permission, since the profile email is the one field used
			// below.
			permissions.add("email");
			openActiveSession(LoginActivity.this, true,
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							// The callback runs on session state changes; only an opened session
							// triggers the profile request, so closed or failed states do nothing.
							if (session.isOpened()) {
								Request.newMeRequest(session,
										new Request.GraphUserCallback() {
											@Override
											public void onCompleted(GraphUser user, Response response) {
										        if(user!=null){
													// The email property may be absent when the user
													// withheld it, which is why null and blank values
													// fall to the error alert.
													emailId = (String) user.getProperty("email");
													if(emailId!=null){
														String mailID = emailId.trim();
														// Trimming is only for the emptiness test; the
														// untrimmed value is what goes into the request and
														// later the RegisterActivity extra.
														if (mailID.length()>0){
															AppUtils.showProgressDialog(progressDialog);
															String url = getString(R.string.post_registration);
															String deviceId = myPref.getStringValue("GCMRegisterationId");
															String deviceType = myPref.getStringValue("deviceType");
															
															// Facebook sign-ups post the email with two empty
															// fields, the literal "1", and the stored device id
															// and type, tagged so onResponse sends the reply to
															// validateRegistration.
															HashMap<String, String> map = URLParams.registrationParams(emailId, "","","1",deviceId,deviceType);
															apiservice.setParams(map);
															apiservice.makeStringPostRequest(url,TAG_REGISTER);
														}else{
															new AlertOK(LoginActivity.this).showpopup("Facebook Login Error");
														}
													}else {
														new AlertOK(LoginActivity.this).showpopup("Facebook Login Error");
													}
												}
											}
										}).executeAsync();
							}

						}

					}, permissions);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds a fresh session each call; it opens only when a cached token was loaded or login UI
	 * is allowed, otherwise returns null without touching the active session.
	 */
	public static Session openActiveSession(Activity activity,
			boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			// Setting the session active before opening is what lets onActivityResult find it via
			// getActiveSession when the login screen returns.
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;

	}
	
	
	//Initialise UI Components
	private void initializeViews() {
		heartLayout = (LinearLayout)findViewById(R.id.heartLayout);
		signInLayout = (LinearLayout)findViewById(R.id.signInLayout);
		facebookImageView = (ImageView)findViewById(R.id.facebook_icon);
		signupImageView = (ImageView)findViewById(R.id.signup_icon);
		signUPLayout = (LinearLayout)findViewById(R.id.signup_Layout);
		facebookLayout = (LinearLayout)findViewById(R.id.fb_Layout);
		signupTextView = (TextView)findViewById(R.id.signupTextView);
		fbTextView = (TextView)findViewById(R.id.fbTextView);
		heartImageView = (ImageView)findViewById(R.id.heartImageView);
		signInButton = (Button)findViewById(R.id.signInButton);
		forgotTextView = (TextView)findViewById(R.id.forgotTextView);
		emailIdEditText = (EditText)findViewById(R.id.userNameEditText);
		passwordEditText = (EditText)findViewById(R.id.passwordEditText);
		editUserNameLayout = (LinearLayout)findViewById(R.id.editUserNameLayout);
		editPasswordLayout = (LinearLayout)findViewById(R.id.editPasswordLayout);
		iconEmailImageView = (ImageView)findViewById(R.id.iconProfileImageView);
		iconPasswordImageView = (ImageView)findViewById(R.id.iconPasswordImageView);
		alreadyAccLayout = (LinearLayout)findViewById(R.id.alreadyAccountLayout);
		alreadyAccTextView = (TextView)findViewById(R.id.alreadyAccTextView);
	}

	/**
	 * Only these four views get clicks; the layouts and text views bound alongside them are used
	 * for sizing only.
	 */
	private void setOnClickListeners(){
		signInButton.setOnClickListener(this);
		forgotTextView.setOnClickListener(this);
		facebookImageView.setOnClickListener(this);
		signupImageView.setOnClickListener(this);
	}
	
	private void setDynamicValues(){
		// Heights scale with screen height and margins with width; on a 1080 by 1920 screen the
		// heart area is (int)(1920 * 0.617) = 1184 px and margin is (int)(1080 * 0.041) = 44 px.
		int heartHeight = (int) (height * 0.617);
		LinearLayout.LayoutParams heartParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, heartHeight);
		heartLayout.setLayoutParams(heartParams);

		int margin = (int) (width * 0.041);
		LinearLayout.LayoutParams signInParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		signInParams.setMargins(margin, margin/2, margin, margin);
		signInLayout.setLayoutParams(signInParams);
		
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		bottomParams.setMargins(0, margin, 0, margin);
		bottomParams.gravity = Gravity.CENTER_HORIZONTAL;
		// These params are replaced further down by btnParams, so only the later width, height and
		// margins take effect on the button.
		signInButton.setLayoutParams(bottomParams);
		
		LinearLayout.LayoutParams forgotParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		forgotParams.gravity = Gravity.CENTER_HORIZONTAL;
		forgotTextView.setLayoutParams(forgotParams);
		
		int fbImageHeight = (int) (height * 0.06);
		LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(
				fbImageHeight, fbImageHeight);
		// One params object is shared by both icons, each a square of (int)(1920 * 0.06) = 115 px
		// on a 1920 px tall screen.
		facebookImageView.setLayoutParams(fbParams);
		signupImageView.setLayoutParams(fbParams);
		
		int fbImagepadding = (int) (width * 0.041);
		RelativeLayout.LayoutParams signupImageparams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		signupImageparams.setMargins(fbImagepadding, fbImagepadding/2, 0, 0);
		signupImageparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// RelativeLayout params pin the sign-up block to the left and the Facebook block to the
		// right, each with a side margin and half that as a top margin.
		signUPLayout.setLayoutParams(signupImageparams);
		
		RelativeLayout.LayoutParams fbImageparams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		fbImageparams.setMargins(0, fbImagepadding/2, fbImagepadding, 0);
		fbImageparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		facebookLayout.setLayoutParams(fbImageparams);
		
		int textpadding = (int) (width * 0.01);
		signupTextView.setPadding(0, textpadding, 0, textpadding);
		fbTextView.setPadding(0, textpadding, 0, textpadding);
		
		int heartHW = (int) (height * 0.41);
	    LinearLayout.LayoutParams heartImageparams = new LinearLayout.LayoutParams(heartHW,LinearLayout.LayoutParams.MATCH_PARENT);
	    heartImageparams.gravity = Gravity.CENTER_HORIZONTAL;
	    heartImageView.setLayoutParams(heartImageparams);
	    
	    int btnHeight = (int) (height * 0.071);
	    int btnWidth = (int) (width * 0.85);
	    int padding = (int) (width * 0.025);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth,btnHeight);
		// On a 1080 by 1920 screen this gives a 918 by 136 px button with padding 27, so a 54 px
		// top margin and 27 px bottom margin.
		btnParams.setMargins(0, padding+padding, 0, padding);
		signInButton.setLayoutParams(btnParams);
		
		int paddingAcc = (int) (width * 0.015);
		LinearLayout.LayoutParams accTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		accTextParams.setMargins(0, paddingAcc,0,0);
		accTextParams.gravity = Gravity.CENTER;
		alreadyAccTextView.setLayoutParams(accTextParams);
		
	    // For 1080 by 1920: input rows 120 px tall, square icons 67 px and side padding 54 px,
	    // applied both as icon margin and text padding.
	    int editHeight = (int) (height * 0.063);
	    int editPaddingLR = (int) (width * 0.05);
	    int editImageHW = (int) (height * 0.035);
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, editHeight);
		editUserNameLayout.setLayoutParams(editParams);
		editPasswordLayout.setLayoutParams(editParams);
		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				editImageHW, editImageHW);
		iconParams.setMargins(editPaddingLR, 0, 0, 0);
		iconEmailImageView.setLayoutParams(iconParams);
		iconPasswordImageView.setLayoutParams(iconParams);
		
		emailIdEditText.setPadding(editPaddingLR, 0, editPaddingLR, 0);
		passwordEditText.setPadding(editPaddingLR, 0, editPaddingLR, 0);
		
	}


private void setTextSizes(){

	int titleTextSize = myPref.getIntValue("titleTextSize");
	int buttonTextSize = myPref.getIntValue("buttonTextSize");
	int editTextSize = myPref.getIntValue("editTextSize");
	
	// Sizes are in raw pixels, not scaled units, since stored values are pixel counts; a stored
	// title size of 40 gives 32 px labels.
	forgotTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.8));
	alreadyAccTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.8));
	emailIdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
	passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
	signInButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonTextSize*1.2));
	signupTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.8));
	fbTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.8));
	
	}

// Hide the soft keyboard when touching outside the focused EditText
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {

    // Focus is captured before dispatch so the check runs only if an EditText held focus when the
    // touch began.
    View v = getCurrentFocus();
    boolean ret = super.dispatchTouchEvent(ev);

    if (v instanceof EditText) 
    {
        // Re-read after dispatch because the touch may have moved focus to another view.
        View w = getCurrentFocus();
        int scrcoords[] = new int[2];
        w.getLocationOnScreen(scrcoords);
        // Converts the raw screen point into the parent's coordinates: with w on screen at x 100
        // and left 40, a touch at raw x 300 gives 300 + 40 - 100 = 240, comparable to w's left and
        // right.
        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
        float y = ev.getRawY() + w.getTop() - scrcoords[1];


        // The keyboard hides only when a finger lifts outside the focused view's bounds; touches
        // inside it keep typing uninterrupted.
        if (ev.getAction() == MotionEvent.ACTION_UP 
            && (x < w.getLeft() || x >= w.getRight() 
            || y < w.getTop() || y > w.getBottom()) ) 
        { 

            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().
                    getWindowToken(), 0);

        }
    }
    // Returns the normal dispatch result, so hiding the keyboard never swallows the touch from the
    // views beneath.
    return ret;
}
	
	
}

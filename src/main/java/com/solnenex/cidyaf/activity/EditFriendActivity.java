/*
 * Shows a form for editing a saved friend's contact details, filled in from the launching intent's
 * extras. Gender and phase of life are shown as text taken from two fixed lists, and they move to
 * and from the server as 1-based codes. Submitting checks the fields in a fixed order and posts a
 * friend record through ApiService. The reply comes back through onResponse under
 * TAG_FRIEND_RECORD. The "JournalScreenRefresh" preference is cleared on create and set only after
 * a successful save, and the shared progress dialog is shown on submit and hidden on reply or
 * error.
 */
package com.solnenex.cidyaf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.alert.AlertSingleChoice;
import com.solnenex.cidyaf.api.ActivityNetworkListener;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFriendActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ActivityNetworkListener, TAGS
{
	LinearLayout titleBarLayout, backButtonLayout,parentLayout, firstNameLinearLayout,lastNameLinearLayout,mobileNumLinearLayout,emailLinearLayout,
	genderLinearLayout,phaseLifeLinearLayout;
	TextView backTextView, centerTextView, keepTextView, phaseLifeSpinner, genderSpinner,
	firstNameCompulsory,mobileNoCompulsory,emailCompulsory,genderSpinnerCompulsary,phaseSpinnerCompulsary;
	EditText firstNameEditText,lastNameEditText,mobileNumEditText,emailEditText;
	ToggleButton yesNoToggleButton;
	Button submitButton;	
	ApiService apiservice;
	int width, height;
	PreferencesManager myPref;
	float textSize = 12;
	Dialog progressDialog = null;
	ArrayList<String> genderList = new ArrayList<String>();
	ArrayList<String> phaseList = new ArrayList<String>();
	ImageView iconFirstNameImageView,iconLastNameImageView,iconMobileNumImageView,iconEmailImageView,
	iconGenderImageView,iconPhaseLifeImageView;
	/**
	 * Values copied from the intent extras; checkInputValues reads the views again into locals
	 * with the same names, so only friendId from this group reaches the request.
	 */
	String firstName = "", lastName = "", mobileNo = "", email = "", friendId = "", contactByCall = "";
	
	
	/*
	 * Initialization of views and setting dynamic values to views
	 * and clear all edit text fields
	 * Fill data from the intent extras
	 * */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favour_complete);
		myPref = new PreferencesManager(this);
		apiservice = new ApiService(this, getLocalClassName());
		// One dialog is created per activity and reused: shown after a request is queued, hidden
		// in onResponse, onError or on a 200 status.
		progressDialog = AppUtils.showCustomDialog(EditFriendActivity.this);
		width = myPref.getIntValue("ScreenWidth");
		height = myPref.getIntValue("ScreenHeight");
		// Cleared on every entry and set true only in validateFriendRecord on status 200, so the
		// flag records whether this visit saved a record.
		myPref.setBooleanValue("JournalScreenRefresh", false);
		
		initializeViews();
		setOnClickListeners();
		setTitleBarText();
		setDynamicValues();
		setTextSizes();
		// The lists must be filled before the extras are read below, because the numeric codes are
		// looked up by index in them.
		genderList.add("Male");
		genderList.add("Female");
		phaseList.add("Child");
		phaseList.add("Youth");
		phaseList.add("Adult");
		phaseList.add("Senior");
		// Clears the fields and checks the toggle as defaults; when extras are present they
		// overwrite these values right after.
		resetFields();
		
		// Fill data from the intent extras
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) 
		{
			firstName = bundle.getString("FirstName");
			lastName = bundle.getString("LastName");
			mobileNo = bundle.getString("Mobile");
			email = bundle.getString("Email");
			String sGender = bundle.getString("Gender");
			String sPhaseOfLife = bundle.getString("PhaseOfLife");
			friendId = bundle.getString("FriendId");
			contactByCall = bundle.getString("ContactByCall");
			// Requires the Gender and PhaseOfLife extras to hold integers from 1 to the list size
			// (2 and 4); for example "3" becomes index 2, which shows "Adult".
			int gender = Integer.valueOf(sGender);
			int phaseOfLife = Integer.valueOf(sPhaseOfLife);
			gender = gender - 1;
			phaseOfLife = phaseOfLife - 1;
			
			firstNameEditText.setText(firstName);
			lastNameEditText.setText(lastName);
			mobileNumEditText.setText(mobileNo);
			emailEditText.setText(email);
			genderSpinner.setText(genderList.get(gender));
			phaseLifeSpinner.setText(phaseList.get(phaseOfLife));
			
			// The mapping is inverted: a code of "1" leaves the toggle unchecked and any other
			// value checks it, matching checkInputValues, where checked gives "0".
			if(contactByCall.equals("1")) {
				yesNoToggleButton.setChecked(false);
			}
			else {
				yesNoToggleButton.setChecked(true);
			}
			
		
	}
		
		/*
		 * Set on action listener of edit text
		 * */
		
		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				
				// Fires on a hardware Enter key-down or the keyboard's Next action, and moves the
				// user straight from email to the gender popup.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					AppUtils.hideSoftKeyboard(EditFriendActivity.this);
					genderSpinner.performClick();
				}
				// Returning false leaves the event unconsumed, so the default editor action
				// handling still runs.
				return false;
			}
		});
	}
	
	/*
	 * Initialization of views
	 * */
	
	private void initializeViews() 
	{
		titleBarLayout = (LinearLayout)findViewById(R.id.titleBarLayout);
		backButtonLayout = (LinearLayout)findViewById(R.id.backLayout);
		backTextView = (TextView)findViewById(R.id.backTextView);
		centerTextView = (TextView)findViewById(R.id.titleTextView);
		submitButton = (Button)findViewById(R.id.submitButton);
		yesNoToggleButton = (ToggleButton)findViewById(R.id.toggleButton);
		keepTextView = (TextView)findViewById(R.id.keepTextView);
		
		firstNameEditText = (EditText)findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText)findViewById(R.id.lastNameEditText);
		mobileNumEditText = (EditText)findViewById(R.id.mobileNumEditText);
		emailEditText = (EditText)findViewById(R.id.emailEditText);
		genderSpinner = (TextView)findViewById(R.id.genderSpinner);
		phaseLifeSpinner = (TextView)findViewById(R.id.phaseLifeSpinner);
		parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
		firstNameLinearLayout = (LinearLayout)findViewById(R.id.firstNameLayout);
		lastNameLinearLayout = (LinearLayout)findViewById(R.id.lastNameLayout);
		mobileNumLinearLayout = (LinearLayout)findViewById(R.id.mobileNumLayout);
		emailLinearLayout = (LinearLayout)findViewById(R.id.emailLayout);
		genderLinearLayout = (LinearLayout)findViewById(R.id.genderLayout);
		phaseLifeLinearLayout = (LinearLayout)findViewById(R.id.phaseLifeLayout);
		
		//images
		iconFirstNameImageView = (ImageView)findViewById(R.id.iconFirstNameImageView); 
		iconLastNameImageView = (ImageView)findViewById(R.id.iconLastNameImageView);
		iconMobileNumImageView = (ImageView)findViewById(R.id.iconMobileNumImageView);
		iconEmailImageView = (ImageView)findViewById(R.id.iconEmailImageView);
		iconGenderImageView = (ImageView)findViewById(R.id.iconGenderImageView);
		iconPhaseLifeImageView = (ImageView)findViewById(R.id.iconPhaseLifeImageView);
		//compulsory fields
		firstNameCompulsory = (TextView)findViewById(R.id.firstNameCompulsary);
		mobileNoCompulsory = (TextView)findViewById(R.id.mobileNoCompulsary);
		emailCompulsory = (TextView)findViewById(R.id.emailCompulsary);
		genderSpinnerCompulsary = (TextView)findViewById(R.id.genderSpinnerCompulsary);
		phaseSpinnerCompulsary = (TextView)findViewById(R.id.phaseSpinnerCompulsary);
	}
	
	/*
	 * Set on click listener on clickable items
	 * */
	
	private void setOnClickListeners() 
	{
		backButtonLayout.setOnClickListener(this);
		genderSpinner.setOnClickListener(this);
		phaseLifeSpinner.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Touch listeners, not click listeners, so a tap on any field hides the red required
		// markers before editing starts.
		firstNameEditText.setOnTouchListener(this);
		mobileNumEditText.setOnTouchListener(this);
		emailEditText.setOnTouchListener(this);
		iconFirstNameImageView.setOnTouchListener(this);
		iconLastNameImageView.setOnTouchListener(this);
		iconMobileNumImageView.setOnTouchListener(this);
		iconEmailImageView.setOnTouchListener(this);
		iconGenderImageView.setOnTouchListener(this);
		iconPhaseLifeImageView.setOnTouchListener(this);
	}
	
	/*
	 * Set text to views
	 * */

	private void setTitleBarText() 
	{
		backTextView.setText("");
		centerTextView.setText(getString(R.string.favour_edit_conatct_title_text));
	}

	/*
	 *Method for handling click events
	 * */
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.genderSpinner:
			hideCompulsoryFields();
			// Custom popup with single selection of arraylist items
			new AlertSingleChoice(this, genderList, genderSpinner, "Select Gender").showpopup(v);
			break;
		case R.id.phaseLifeSpinner:
			hideCompulsoryFields();
			// Custom popup with single selection of arraylist items
			new AlertSingleChoice(this, phaseList, phaseLifeSpinner, "Select Phase").showpopup(v);
			break;
		case R.id.submitButton: 
			//check for proper values
			checkInputValues();
			break;
		case R.id.backLayout: 
			//redirection to previous screen
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/*
	 * Set dynamic sizes to views
	 * */
	private void setDynamicValues() 
	{
		// The title bar height comes from a preference stored elsewhere, not from the layout file.
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
		titleBarLayout.setLayoutParams(titleBarParams);

		// Sizes are fractions of the screen size stored in preferences; for example, on 1080x1920,
		// btnWidth = 918, btnHeight = 155 (155.52 truncated) and padding = 27.
		int btnHeight = (int)(height * 0.081);
		int btnWidth = (int)(width * 0.850);
		int padding = (int) (width * 0.025);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		btnParams.setMargins(0, 0, 0, padding);
		submitButton.setLayoutParams(btnParams);

		int toggleHeight = (int)(height * 0.046 );
		int toggleWidth = (int)(width * 0.176);
		LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(toggleWidth, toggleHeight);
		yesNoToggleButton.setLayoutParams(toggleParams);

		int editFieldHeight =(int)(height * 0.063);
		int editPaddingLR = (int)(width * 0.05);
		int  editPaddingTB = (int)(height * 0.026);
		// The same params object is given to all six field rows, so each row gets equal top and
		// bottom margins of editPaddingTB (49 at height 1920).
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editParams.setMargins(0, editPaddingTB, 0, editPaddingTB);
		firstNameLinearLayout.setLayoutParams(editParams);
		lastNameLinearLayout.setLayoutParams(editParams);
		mobileNumLinearLayout.setLayoutParams(editParams);
		emailLinearLayout.setLayoutParams(editParams);
		genderLinearLayout.setLayoutParams(editParams);
		phaseLifeLinearLayout.setLayoutParams(editParams);

		// Icons are square and sized from the height alone, so they keep their shape on any aspect
		// ratio (76 px at height 1920).
		int editImageHW = (int)(height * 0.040);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(editImageHW, editImageHW);
		iconParams.setMargins(0, 0, editPaddingLR, 0);
		iconFirstNameImageView.setLayoutParams(iconParams);
		iconLastNameImageView.setLayoutParams(iconParams);
		iconMobileNumImageView.setLayoutParams(iconParams);
		iconEmailImageView.setLayoutParams(iconParams);
		iconGenderImageView.setLayoutParams(iconParams);
		iconPhaseLifeImageView.setLayoutParams(iconParams);
		
		keepTextView.setPadding(editPaddingLR/2, 0, 0, editPaddingTB/2);
		firstNameEditText.setPadding(editPaddingLR, 0, editPaddingLR, 0);
		lastNameEditText.setPadding(editPaddingLR, 0, editPaddingLR, 0);
		mobileNumEditText.setPadding(editPaddingLR, 0, editPaddingLR, 0);
		emailEditText.setPadding(editPaddingLR, 0, editPaddingLR, 0);
		genderSpinner.setPadding(editPaddingLR, 0, editPaddingLR, 0);
		phaseLifeSpinner.setPadding(editPaddingLR, 0, editPaddingLR, 0);
	}
	
	/*
	 * Set text size to views dynamically according to screen size
	 * */
	
	private void setTextSizes() 
	{
		// All sizes are set in raw pixels from stored values; with titleTextSize 40 the back label
		// gets 36 px and the required markers get 28 px.
		int titleTextSize = myPref.getIntValue("titleTextSize");
		int buttonTextSize = myPref.getIntValue("buttonTextSize");
		int editTextSize = myPref.getIntValue("editTextSize");
		backTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize * 0.9));
		centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		keepTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		firstNameCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize * 0.7));
		mobileNoCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize * 0.7));
		emailCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize * 0.7));
		phaseSpinnerCompulsary.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize * 0.7));
		genderSpinnerCompulsary.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize * 0.7));
		firstNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
		lastNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
		mobileNumEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
		emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
		genderSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
		phaseLifeSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
		// Buttons are scaled to 1.2 times the stored button size and form fields to 1.1 times the
		// stored edit size.
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(buttonTextSize*1.2));
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	/*
	 * Override method of {@link ActivityNetworkListener}.
	 * Called after getting response from API
	 * 
	 * @param response response from API
	 * @param tagName TAG to identify particular web service response
	 * */
	
	@Override
	public <T> void onResponse(T response, String tagName) 
	{
		// The dialog is hidden before the tag is checked, so replies with any other tag only
		// dismiss it.
		AppUtils.hideProgressDialog(progressDialog);
		if(tagName.equals(TAG_FRIEND_RECORD))
			validateFriendRecord(response.toString());
	}

	/*
	 * Override method of {@link ActivityNetworkListener}.
	 * Called after getting error while ApI calls
	 * 
	 * @param error error from API
	 * @param tagName TAG to identify particular web service error
	 * */
	
	@Override
	public void onError(Object error, String tagName) 
	{
		AppUtils.hideProgressDialog(progressDialog);
		// Network errors are shown as a toast of the error's text; the form keeps its values so
		// the user can submit again.
		AppUtils.showToast(this, error.toString());
	}

	@Override
	public void onBackPressed() 
	{
		// The transition animation is applied after the activity starts finishing, so leaving
		// through the back layout and through the system back key looks the same.
		super.onBackPressed();
		AppUtils.callPreviousActivityAnimation(EditFriendActivity.this);	
	}
	
	/*
	 * To check data input is correct or not
	 * */
	private void checkInputValues() 
	{
		String firstName = firstNameEditText.getText().toString();
		String lastName = lastNameEditText.getText().toString();
		String mobileNo = mobileNumEditText.getText().toString();
		String email = emailEditText.getText().toString();
		String gender = genderSpinner.getText().toString();
		String phaseOfLife = phaseLifeSpinner.getText().toString();
		// Computed up front, but it only matters in the branch that checks email alone.
		boolean isValid = AppUtils.isEmailValid(email);
		String contactByCall = "";
		
		// Checked means "0" and unchecked means "1"; only "0" makes a mobile number or email
		// required below.
		if(yesNoToggleButton.isChecked()) {
			contactByCall = "0";
		}
		else {
			contactByCall = "1";
		}
		
		// Converts the shown text back to the 1-based code: "Female" is found at index 1 and sent
		// as "2". Text not in the list gives -1 and so "0"; empty text stays empty and fails the
		// check below.
		if(gender.length() > 0) {
			int pos = getGenderPosition(gender);
			pos++;
			gender = pos + "";
		}
		
		if(phaseOfLife.length() > 0) {
			int pos = getPhaseOfLifePosition(phaseOfLife);
			pos++;
			phaseOfLife = pos + "";
		}
		
		// Clears markers from an earlier attempt so that at most one problem is marked per submit.
		hideCompulsoryFields();
		
		// Checks run in order and stop at the first failure: first name, then contact details,
		// then email format, gender and phase.
		if(firstName.equals("")) {
			firstNameCompulsory.setVisibility(View.VISIBLE);
		}
		else if(mobileNo.equals("") && email.equals("") && contactByCall.equals("0")) {
			new AlertOK(EditFriendActivity.this).showpopup("Please Enter Email or Mobile");
		}
		else if(!isValid && contactByCall.equals("0") && mobileNo.equals("") && email.length() > 0) {
			new AlertOK(EditFriendActivity.this).showpopup("Enter valid emailID");
		}
		else if(gender.length() == 0) {
			genderSpinnerCompulsary.setVisibility(View.VISIBLE);
		}
		else if(phaseOfLife.length() == 0) {
			phaseSpinnerCompulsary.setVisibility(View.VISIBLE);
		}
		else {
			// The request is only built once every check passes and a network is available;
			// otherwise the user sees a popup and nothing is sent.
			if(AppUtils.isNetworkAvailable(EditFriendActivity.this))
			{
				String userId  = myPref.getStringValue("UserId");
				String templateId = "";
				String url = getString(R.string.friend_record_new_api);
				// friendId comes from the extras, and every other value comes from the current
				// state of the form.
				HashMap<String, String> friendRecordParams = URLParams.friendRecordParams(friendId, firstName, lastName, mobileNo, email, contactByCall, gender, phaseOfLife, userId, templateId);
				apiservice.setParams(friendRecordParams);
				// The reply arrives asynchronously through onResponse or onError under
				// TAG_FRIEND_RECORD.
				apiservice.makeStringPostRequest(url,TAG_FRIEND_RECORD);
				AppUtils.showProgressDialog(progressDialog);
			}
			else{
				new AlertOK(EditFriendActivity.this).showpopup(NETWORK_ERROR);
			}
		}
	}
	
	/*
	 * Validate response object from API call
	 * */
	private void validateFriendRecord(String response) 
	{
		// Logs the full raw reply at verbose level.
		Log.v("response", "*****"+response);
		if(response != null) 
		{
			try 
			{
				// Both "status" and "message" must be present; if either is missing, JSONException
				// is caught below and the user sees nothing.
				JSONObject json = new JSONObject(response);
				String status = json.getString("status");
				String message = json.getString("message");
				if(status.equals("200"))
				{
					AppUtils.hideProgressDialog(progressDialog);
					myPref.setBooleanValue("JournalScreenRefresh", true);
					// On success the refresh flag is set before the popup, whose handler is the
					// one tied to an activity click event.
					new AlertOK(EditFriendActivity.this).showpopupWithActivityClickEvent(message);
				}
				else if(status.equals("201"))
				{
					new AlertOK(EditFriendActivity.this).showpopup(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/*
	 * Get gender position from the array list
	 * */
	
	private int getGenderPosition(String name) 
	{
		// Linear search returning the first exact, case-sensitive match, or -1 when the name is
		// absent or the list is empty.
		int pos = -1;
		if (genderList.size() > 0) 
		{
			for (int i = 0; i < genderList.size(); i++) 
			{
				if (genderList.get(i).equals(name)) 
				{
					pos = i;
					break;
				}
			}
		}
		return pos;
	}

	/*
	 * Get phase, position from arraylist
	 * */
	
	private int getPhaseOfLifePosition(String name) 
	{
		// Same lookup as getGenderPosition, applied to phaseList; "Senior" gives 3 and is sent as
		// "4".
		int pos = -1;
		if (phaseList.size() > 0) 
		{
			for (int i = 0; i < phaseList.size(); i++) 
			{
				if (phaseList.get(i).equals(name)) 
				{
					pos = i;
					break;
				}
			}
		}
		return pos;
	}
	
	/*
	 * Hide the compulsory fields on click event
	 * */
	
	private void hideCompulsoryFields() 
	{
		// Hides all five required markers at once; callers use it before a popup or edit so stale
		// markers don't linger.
		firstNameCompulsory.setVisibility(View.GONE);
		mobileNoCompulsory.setVisibility(View.GONE);
		emailCompulsory.setVisibility(View.GONE);
		phaseSpinnerCompulsary.setVisibility(View.GONE);
		genderSpinnerCompulsary.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{	
		// The edit text cases only hide markers, while the icon cases also move focus and open the
		// keyboard for their field.
		switch (v.getId()) 
		{
		case R.id.firstNameEditText:
				hideCompulsoryFields();	
			break;
		case R.id.iconFirstNameImageView:
			hideCompulsoryFields();
			firstNameEditText.requestFocus();
			AppUtils.showSoftKeyboard(firstNameEditText, EditFriendActivity.this);
			break;
		case R.id.iconLastNameImageView:
			hideCompulsoryFields();
			lastNameEditText.requestFocus();
			AppUtils.showSoftKeyboard(lastNameEditText, EditFriendActivity.this);
			break;
		case R.id.mobileNumEditText:
				hideCompulsoryFields();	
		break;
		case R.id.iconMobileNumImageView:
			hideCompulsoryFields();
			mobileNumEditText.requestFocus();
			AppUtils.showSoftKeyboard(mobileNumEditText, EditFriendActivity.this);
			break;
		case R.id.emailEditText:
				hideCompulsoryFields();	
		break;
		case R.id.iconEmailImageView:
			hideCompulsoryFields();
			emailEditText.requestFocus();
			AppUtils.showSoftKeyboard(emailEditText, EditFriendActivity.this);
			break;
		case R.id.iconGenderImageView:
			// Routes the gender and phase icons through onClick, so they open the same popups as
			// tapping the fields.
			genderSpinner.performClick();
		break;
		case R.id.iconPhaseLifeImageView:
			phaseLifeSpinner.performClick();
		break;
		default:
			break;
		}
		// Returning false lets the touched view run its normal handling, so edit texts still take
		// focus and place the cursor.
		return false;
	}
	
	private void resetFields() 
	{
		firstNameEditText.setText("");
		lastNameEditText.setText("");
		mobileNumEditText.setText("");
		emailEditText.setText("");
		// Checked means "0", so the default requires a mobile number or email unless the user
		// turns the toggle off.
		yesNoToggleButton.setChecked(true);
	}
}

/*
 * Forgot-password screen: the user enters an email, the code validates it, posts it with a fixed
 * user type to a forgot-password endpoint through ApiService, and shows the server's message in a
 * popup. onCreate sets things up in a fixed order: preferences, the API service and the progress
 * dialog first, then view lookup, listeners, pixel sizing from the stored screen dimensions, and
 * text sizes. The sizing and listener steps read the view fields, so they must run after
 * initializeViews. A submit click calls sendEmail, which shows the shared progress dialog and
 * starts the request; onResponse or onError hides it, and the request tag routes the reply. Touch
 * handling hides the missing-email warning and closes the keyboard when a tap ends outside the
 * focused field.
 */
package com.solnenex.cidyaf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ActivityNetworkListener;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and network listener, so each callback switches on the view
 * id or request tag to tell its sources apart.
 */
public class ForgotActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ActivityNetworkListener, TAGS {
    PreferencesManager myPref;
    ApiService apiservice;
    /**
     * Created once in onCreate and reused for every request: sendEmail shows it, and both network
     * callbacks hide it.
     */
    Dialog progressDialog = null;

    //widgets
    LinearLayout titleBarLayout, backButtonLayout, emailLinearLayout;
    TextView backTextView, centerTextView, emailCompulsoryTextView, forgotContentTextView;
    ImageView iconEmailImageView;
    Button submitButton;
    EditText emailedittext;

    //Dynamic values
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        //pref
        myPref = new PreferencesManager(this);
        //API Service
        apiservice = new ApiService(this, getLocalClassName());
        // Built before any request can start, so sendEmail and the callbacks always find a dialog
        // to show or hide.
        progressDialog = AppUtils.showCustomDialog(this);
        //Dynamic values
        width = myPref.getIntValue("ScreenWidth");
        height = myPref.getIntValue("ScreenHeight");
        //initialize the View objects
        initializeViews();
        //setOnClickListeners for the Objects
        setOnClickListeners();
        //set the Dynamic values to the objects
        setDynamicValues();
        //Text sizes
        setTextSizes();
        //TitleBar Text
        setTitleBarText();
        //to hide Back lay out
        backButtonLayout.setVisibility(View.GONE);
        //error message
        emailCompulsoryTextView.setVisibility(View.GONE);
        emailedittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action goes through the submit button, so it runs the same
                // validation as a tap; returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                }
                return false;
            }
        });
    }

    private void setOnClickListeners() {
        //Sets Object OnClick Listeners here
        backButtonLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Touching the email field runs onTouch, which hides the "email required" warning once the
        // user starts editing again.
        emailedittext.setOnTouchListener(this);
    }

    private void setTitleBarText() {
        //to Set the Title Bar Texts
        backTextView.setText(getString(R.string.title_back_text));
        centerTextView.setText(getString(R.string.fa_forgot_title_text));
    }

    private void initializeViews() {
        //Initialize the Objects in the xml
        submitButton = (Button) findViewById(R.id.submitButton);
        emailedittext = (EditText) findViewById(R.id.emailEditText);
        titleBarLayout = (LinearLayout) findViewById(R.id.titleBarLayout);
        backButtonLayout = (LinearLayout) findViewById(R.id.backLayout);
        backTextView = (TextView) findViewById(R.id.backTextView);
        centerTextView = (TextView) findViewById(R.id.titleTextView);
        emailLinearLayout = (LinearLayout) findViewById(R.id.emailLayout);
        iconEmailImageView = (ImageView) findViewById(R.id.iconEmailImageView);
        forgotContentTextView = (TextView) findViewById(R.id.forgotContentTextView);
        emailCompulsoryTextView = (TextView) findViewById(R.id.emailCompulsary);
    }

    @Override
    public void onClick(View v) {
        String emailText;
        boolean isEmailValid = true;
        //Perform operation according to click events
        switch (v.getId()) {
            case R.id.emailEditText:
                emailCompulsoryTextView.setVisibility(View.GONE);
                break;
            case R.id.submitButton:
                // An empty field shows only the inline warning, and the isEmailValid result is
                // ignored in that case; a non-empty but invalid value such as "abc" shows a popup
                // instead; only a valid address reaches sendEmail.
                emailText = emailedittext.getText().toString();
                isEmailValid = AppUtils.isEmailValid(emailText);
                if (emailText.length() == 0) {
                    emailCompulsoryTextView.setVisibility(View.VISIBLE);
                } else if (!isEmailValid) {
                    new AlertOK(this).showpopup("Enter valid emailID");
                } else {
                    sendEmail(emailText);
                }
                break;
            case R.id.backLayout:
                //on back press
                onBackPressed();
                break;
        }
    }

    private void sendEmail(String emailText) {
        //networkconnection and service call
        if (AppUtils.isNetworkAvailable(this)) {
            // The dialog is shown only when a request actually starts; with no network, the alert
            // appears instead and nothing is left to hide.
            AppUtils.showProgressDialog(progressDialog);
            String url = getString(R.string.forgot_password_api);
            // The user type sent with this request is always "0".
            String userType = "0";
            HashMap<String, String> forgotParams = URLParams.forgotParams(emailText, userType);
            apiservice.setParams(forgotParams);
            // The tag passed here is matched in onResponse to pick validatePasswordResponse.
            apiservice.makeStringPostRequest(url, TAG_FORGOT_PASSWORD);
        } else {
            new AlertOK(this).showpopup(NETWORK_ERROR);
        }

    }

    private void setDynamicValues() {
        //Dynamic heights and widths to the Objects
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleBarParams);
        // Worked example for a 1080 by 1920 screen: contentLayoutW is 64, button 918 by 155 with a
        // 27 px bottom margin, email row 120 high with 32 px side margins, icon 67 square, and
        // edit padding 54 (each int cast drops the fraction, so 64.8 becomes 64).
        int contentLayoutW = (int) (width * 0.06);
        int buttonHeight = (int) (height *0.081);
        int buttonWidth = (int) (width *0.85);
        int buttonBottomMargin = (int) (width * 0.025);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonParams.setMargins(0, 0, 0, buttonBottomMargin);
        submitButton.setLayoutParams(buttonParams);
        int editTextHeight = (int) (height * 0.063);
        int editTextPadding = (int) (width * 0.05);
        int iconHW = (int) (height * 0.035);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, editTextHeight);
        editParams.setMargins(contentLayoutW / 2, 0, contentLayoutW / 2, 0);
        emailLinearLayout.setLayoutParams(editParams);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconHW, iconHW);
        iconParams.setMargins(editTextPadding, 0, 0, 0);
        iconEmailImageView.setLayoutParams(iconParams);
        emailedittext.setPadding(0, 0, editTextPadding, 0);
        // The left padding is half of the others, e.g. 27 against 54 on a 1080 px wide screen.
        forgotContentTextView.setPadding(editTextPadding / 2, editTextPadding, editTextPadding, editTextPadding);
    }

    private void setTextSizes() {
        //Text size for the Objects
        int titleTextSize = myPref.getIntValue("titleTextSize");
        int buttonTextSize = myPref.getIntValue("buttonTextSize");
        int editTextSize = myPref.getIntValue("editTextSize");
        // Sizes are applied as raw pixels because the stored values are pixel counts; the content
        // text is 0.9 of the title size, the warning 0.7, and the button 1.2 times the stored
        // button size.
        backTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        forgotContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.9));
        emailCompulsoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.7));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonTextSize * 1.2));
        emailedittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
    }


    /**
     * Statuses "200" and "201" both show the server message; any other status shows nothing. A
     * reply that isn't JSON, or lacks "status" or "message", throws a JSONException that is only
     * printed, so the user sees no popup. A null reply is skipped.
     */
    private void validatePasswordResponse(String response) {
        //Forgot password response
        if (response != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
                String status = json.getString("status");
                String message = json.getString("message");
                if (status.equals("200")) {
                    new AlertOK(this).showpopup(message);
                } else if (status.equals("201")) {
                    new AlertOK(this).showpopup(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public <T> void onResponse(T response, String tagName) {
        //Service Response
        AppUtils.hideProgressDialog(progressDialog);
        if (tagName.equals(TAG_FORGOT_PASSWORD)) {
            validatePasswordResponse(response.toString());
        }
        Log.v(TAG_RESPONSE, "" + response);
    }

    @Override
    public void onError(Object error, String tagName) {
        //Service error response
        AppUtils.hideProgressDialog(progressDialog);
        // Failures are only logged here; no message is shown to the user.
        Log.v("Error Response", "" + error.toString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //to hide warning message while touch an Objects
        switch (v.getId()) {
            case R.id.emailEditText:
                emailCompulsoryTextView.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the EditText still handle the touch itself, so focus and cursor
        // placement work as usual.
        return false;
    }

    @Override
    public void onBackPressed() {
        //Back button click
        super.onBackPressed();
        AppUtils.callPreviousActivityAnimation(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //To hide Keyboard when a touch ends outside the focused EditText
        View v = getCurrentFocus();
        // Focus is read before dispatch only to learn whether an EditText was focused when the
        // touch began.
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            // Focus is read again after dispatch, since the touch may have moved it to another
            // view.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the coordinates of the field's parent so it can
            // be compared with getLeft/getRight/getTop/getBottom. Example: a field with left 40
            // whose screen x is 100, touched at raw x 50, gives x = 50 + 40 - 100 = -10, which is
            // left of 40 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard is hidden only when the finger lifts, and only outside the focused
            // field's bounds; taps inside keep it open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }
}

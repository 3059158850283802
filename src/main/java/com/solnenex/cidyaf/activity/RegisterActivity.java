/*
 * Shows a sign-up form that works in two modes, chosen by whether the launching intent carries a
 * non-empty emailId. With an email, the email and password section is hidden and submitting only
 * posts a church change for the given userId. Without one, the form posts a full registration. The
 * church list is fetched when the screen opens, and fetched again when the picker is opened before
 * any names have loaded. Every request returns through onResponse or onError with its tag. Either
 * kind of success stores UserId and a login flag, clears the task and opens TabFavorActivity.
 */
package com.solnenex.cidyaf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.solnenex.cidyaf.alert.AlertLongList;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ActivityNetworkListener;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.object.ChurchObject;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and network listener, so the ApiService built in onCreate
 * reports each request back here along with the tag it was sent with.
 */
public class RegisterActivity extends Activity implements View.OnClickListener, View.OnTouchListener,ActivityNetworkListener, TAGS {

    //get the title bar references
    LinearLayout titleBarLayout, backButtonLayout, screenTitleLayout, emailPasswordLayout, emailLinearLayout, passwordLinearLayout, churchLinearLayout, conPasswordLinearLayout;
    TextView backTextView, centerTextView, screenTitleTextView, churchSpinner;
    TextView emailCompulsory, passwordCompulsory, conPasswordCompulsory, churchComplulsory;
    EditText emailEditText, passwordEditText, confirmPwdEditText;
    /**
     * Screen size in pixels, read from preferences; every size in setDynamicValues is a fraction
     * of these two values.
     */
    int height, width;

    ImageView iconEmailImageView, iconPasswordImageView, iconChurchImageView, iconConPasswordImageView;
    Button submitButton;


    //Instance references

    PreferencesManager myPref;
    /**
     * A single instance serves every request; setParams is called right before each POST.
     */
    ApiService apiservice;


    /**
     * Kept in step with churchNameList: index i of both lists is the same church, which
     * getChurchIdByName relies on.
     */
    ArrayList<ChurchObject> churchList = new ArrayList<ChurchObject>();
    ArrayList<String> churchNameList = new ArrayList<String>();
    /**
     * Both start empty; a non-empty emailId from the intent selects update-church mode, where
     * userId is posted with the chosen church id.
     */
    String emailId="",userId="";
    /**
     * Created once and reused; each request shows it, and both onResponse and onError hide it.
     */
    Dialog progressDialog=null;
    /**
     * Set when the picker was asked for before names had loaded, so getChurchList opens the picker
     * once the list arrives; it is cleared after each church list parses.
     */
    boolean isOpen=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        myPref = new PreferencesManager(this);
        progressDialog= AppUtils.showCustomDialog(this);
        apiservice = new ApiService(this, getLocalClassName());

        // These keys must already be stored; setDynamicValues reads height and width, so they are
        // loaded before it runs.
        width = myPref.getIntValue("ScreenWidth");
        height = myPref.getIntValue("ScreenHeight");

        // Views are looked up first because the listener, text and size steps that follow all use
        // the fields initializeViews fills.
        initializeViews();

        setOnClickListeners();

        setTitleBarText();

        setDynamicValues();

        setTextSizes();

        Bundle bundle=getIntent().getExtras();
        // Extras may be absent, and getString gives null for a missing key, hence the null check
        // below.
        if(bundle!=null){
            emailId=bundle.getString("emailId");
            userId=bundle.getString("userId");
        }

        if(emailId==null)
            emailId="";

        if (emailId.length()>0){
            emailPasswordLayout.setVisibility(View.GONE);
        }else{
            emailPasswordLayout.setVisibility(View.VISIBLE);

        }


        // Eager load with isOpen false, so the lists fill without the picker opening.
        if (AppUtils.isNetworkAvailable(this)){
            AppUtils.showProgressDialog(progressDialog);
            apiservice.makeStringGetRequest(getString(R.string.get_church_list),TAG_CHURCH);
        }else{
            new AlertOK(this).showpopup(NETWORK_ERROR);
        }


        // Enter or the Next action on the confirm field hides the keyboard and opens the picker if
        // no church is chosen yet; returning false keeps the default handling.
        confirmPwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions, so it is checked before its key code is
                // read.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // hide virtual keyboard
                    AppUtils.hideSoftKeyboard(RegisterActivity.this);
                    if ( churchSpinner.getText().toString().trim().length() == 0) {
                          spinnerTouch();
                    }
                }
                return false;
            }
        });

        // The action is not filtered, so every touch event on the church field calls spinnerTouch;
        // returning false leaves the event unconsumed.
        churchSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerTouch();
                return false;
            }
        });

        // All required-field markers start hidden.
        hideComplusaryField();

    }

    private void initializeViews() {
        titleBarLayout = (LinearLayout) findViewById(R.id.titleBarLayout);
        backButtonLayout = (LinearLayout) findViewById(R.id.backLayout);
        backTextView = (TextView) findViewById(R.id.backTextView);
        centerTextView = (TextView) findViewById(R.id.titleTextView);

        screenTitleLayout = (LinearLayout) findViewById(R.id.screenTitleLayout);
        screenTitleTextView = (TextView) findViewById(R.id.screenTitleTextView);
        submitButton = (Button) findViewById(R.id.submitButton);

        // A TextView serves as the church chooser; the chosen name is read back from its text in
        // checkInputValues.
        churchSpinner = (TextView) findViewById(R.id.churchSpinner);

        emailEditText=(EditText)findViewById(R.id.emailEditText);
        passwordEditText=(EditText)findViewById(R.id.passwordEditText);
        confirmPwdEditText=(EditText)findViewById(R.id.con_passwordEditText);

        emailPasswordLayout=(LinearLayout)findViewById(R.id.emailPasswordLayout);


        emailLinearLayout = (LinearLayout) findViewById(R.id.emailLayout);
        passwordLinearLayout = (LinearLayout) findViewById(R.id.passwordLayout);
        conPasswordLinearLayout = (LinearLayout) findViewById(R.id.conPasswordLayout);
        churchLinearLayout = (LinearLayout) findViewById(R.id.churchLayout);


        iconEmailImageView = (ImageView) findViewById(R.id.iconEmailImageView);
        iconPasswordImageView = (ImageView) findViewById(R.id.iconPasswordImageView);
        iconConPasswordImageView = (ImageView) findViewById(R.id.iconConPassImageView);
        iconChurchImageView = (ImageView) findViewById(R.id.iconChurchImageView);

        emailCompulsory = (TextView) findViewById(R.id.emailCompulsary);
        passwordCompulsory = (TextView) findViewById(R.id.passwordCompulsary);
        conPasswordCompulsory = (TextView) findViewById(R.id.conPasswordCompulsary);
        churchComplulsory = (TextView) findViewById(R.id.churchCompulsary);



    }

    /**
     * The text fields only hide the required markers when touched; the church field's touch
     * handler is set in onCreate.
     */
    private void setOnClickListeners() {
        backButtonLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        emailEditText.setOnTouchListener(this);
        passwordEditText.setOnTouchListener(this);
        confirmPwdEditText.setOnTouchListener(this);
    }

    private void setTitleBarText() {
        backTextView.setText(getString(R.string.title_back_text));
        centerTextView.setText(getString(R.string.title_center_text));
    }



    /**
     * Clears the markers, then opens the picker if names are loaded. Otherwise it sets isOpen and
     * fetches the list so getChurchList can open the picker. When offline, isOpen stays true, so a
     * later church list response still opens the picker.
     */
    private void spinnerTouch() {
        hideComplusaryField();
        if (churchNameList.size()>0){
            new AlertLongList(this,churchNameList,churchSpinner,"Select from Church").showpopup(churchSpinner);
        }else{
            isOpen=true;
            if (AppUtils.isNetworkAvailable(this)){
                AppUtils.showProgressDialog(progressDialog);
                apiservice.makeStringGetRequest(getString(R.string.get_church_list),TAG_CHURCH);
            }else{
                new AlertOK(this).showpopup(NETWORK_ERROR);
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                checkInputValues();
                break;
            case R.id.backLayout:
                onBackPressed();
                break;
            default:
                break;
        }


    }

    /**
     * Validates in a fixed order and stops at the first failure, reporting it with a red marker or
     * an alert; only input that passes every check is posted.
     */
    private void checkInputValues() {
        String email =emailEditText.getText().toString();
        String password =passwordEditText.getText().toString();
        String conPwd =confirmPwdEditText.getText().toString();
        String churchName =churchSpinner.getText().toString();
        boolean isValid=AppUtils.isEmailValid(email);
        // Device id and type come from preferences and are sent only with a registration.
        String deviceId=myPref.getStringValue("GCMRegisterationId");
        String deviceType=myPref.getStringValue("deviceType");

        // Resolved before branching; -1 when the text matches no loaded name, which includes the
        // case where the list has not loaded.
        int id=getChurchIdByName(churchName);

        // Update mode: only the church is required, and it is posted with userId under
        // TAG_UPDATE_CHURCH.
        if (emailId.length()>0){
            // call update church API
            if (churchName.equals("")){
                churchComplulsory.setVisibility(View.VISIBLE);
            }else if (id==-1){
                churchComplulsory.setVisibility(View.VISIBLE);
            }else{
                if (AppUtils.isNetworkAvailable(this)){
                    AppUtils.showProgressDialog(progressDialog);

                    String churchId = String.valueOf(id);
                    String url=getString(R.string.update_church_api);
                    HashMap<String, String>  updateChurchParams=URLParams.updateChurchParams(userId, churchId);
                    apiservice.setParams(updateChurchParams);
                    apiservice.makeStringPostRequest(url, TAG_UPDATE_CHURCH);
                }else{
                    new AlertOK(this).showpopup(NETWORK_ERROR);
                }
            }

        }else{
            // Order: email empty, email format, password empty, confirm empty, mismatch, church
            // empty, church unknown. For example, password "ab" with confirm "ac" shows the
            // mismatch alert and the church is never checked.
            if (email.equals("")){
                emailCompulsory.setVisibility(View.VISIBLE);
            }else if (!isValid){
                new AlertOK(this).showpopup("Enter valid emailID");
            }else if (password.equals("")){
                passwordCompulsory.setVisibility(View.VISIBLE);
            }else if (conPwd.equals("")){
                conPasswordCompulsory.setVisibility(View.VISIBLE);
            }else if(!password.equals(conPwd)){
                new AlertOK(this).showpopup("password does not match");
            }else if (churchName.equals("")){
                churchComplulsory.setVisibility(View.VISIBLE);
            }else if (id==-1){
                churchComplulsory.setVisibility(View.VISIBLE);
            }else{
                if (AppUtils.isNetworkAvailable(this)){
                    AppUtils.showProgressDialog(progressDialog);

                    String churchId = String.valueOf(id);
                    String url=getString(R.string.post_registration);
                    // The fourth argument is always the fixed string "0".
                    HashMap<String, String>  registrationParams=URLParams.registrationParams(email,password, churchId, "0", deviceId, deviceType);
                    apiservice.setParams(registrationParams);
                    apiservice.makeStringPostRequest(url, TAG_REGISTER);
                }else{
                    new AlertOK(this).showpopup(NETWORK_ERROR);
                }
            }

        }



    }

    /**
     * Sizes views as fractions of the stored screen size, truncated to whole pixels. For example,
     * height 1920 gives a screen title bar of 109 (109.44) and a button 155 tall (155.52); width
     * 1080 gives a button 918 wide and a bottom margin of 27.
     */
    private void setDynamicValues() {

        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleBarParams);

        int screenTitleNameHeight=(int)(height*0.057);

        // screen title bar padding left=1.5 padding bottom = 0.005
        LinearLayout.LayoutParams screenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenTitleNameHeight);
        screenTitleLayout.setLayoutParams(screenParams);

        int text3Padding=(int)(width*0.06);
        int text3PaddingBottom=(int)(height*0.005);
        // Left padding is 6% of width divided by 1.5: width 1080 gives 64, then 42.
        screenTitleTextView.setPadding((int)(text3Padding/1.5),0,0,text3PaddingBottom);

        //  submit button height = 0.081 width=0.85  margin bottom = (screen Width *2.5/100)
        int btnHeight=(int)(height*0.081);
        int btnWidth=(int)(width*0.85);
        int padding=(int)(width*0.025);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
        btnParams.setMargins(0,0,0,padding);
        submitButton.setLayoutParams(btnParams);

        // layout padding top bottom =0.026 height=0.063  Right padding=0.05
        //icon height width = 0.04

        int editPaddingTB=(int)(height*0.026);
        int editFieldHeight=(int)(height*0.063);
        int editPaddingLR=(int)(width*0.05);
        int editImageHW=(int)(height*0.04);

        // One params object is given to all four rows, so they get identical top and bottom
        // margins.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editParams.setMargins(0,editPaddingTB,0,editPaddingTB);
        emailLinearLayout.setLayoutParams(editParams);
        passwordLinearLayout.setLayoutParams(editParams);
        conPasswordLinearLayout.setLayoutParams(editParams);
        churchLinearLayout.setLayoutParams(editParams);

        // left margin 0.05 of width
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(editImageHW, editImageHW);
        iconParams.setMargins(editPaddingLR,0,0,0);

        iconEmailImageView.setLayoutParams(iconParams);
        iconPasswordImageView.setLayoutParams(iconParams);
        iconConPasswordImageView.setLayoutParams(iconParams);
        iconChurchImageView.setLayoutParams(iconParams);

        emailEditText.setPadding(0,0,editPaddingLR,0);
        passwordEditText.setPadding(0,0,editPaddingLR,0);
        confirmPwdEditText.setPadding(0,0,editPaddingLR,0);
        churchSpinner.setPadding(0,0,editPaddingLR,0);



    }

    /**
     * Sizes are in pixels, taken from stored base sizes and scaled: back 0.9, screen title 0.8,
     * markers 0.7, fields 1.1, button 1.2. For example, titleTextSize 40 gives back text 36 and
     * markers 28.
     */
    private void setTextSizes(){
        int titleTextSize=myPref.getIntValue("titleTextSize");
        int buttonTextSize=myPref.getIntValue("buttonTextSize");
        int editTextSize=myPref.getIntValue("editTextSize");

        backTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.9));
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        screenTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.8));

        emailCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.7));
        passwordCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.7));
        conPasswordCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.7));
        churchComplulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize*0.7));

        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (editTextSize*1.1));
        passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (editTextSize*1.1));
        confirmPwdEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (editTextSize*1.1));
        churchSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (editTextSize*1.1));

        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonTextSize*1.2));
    }

    /**
     * Hides the dialog for every tag, then sends the response's string form to the handler for
     * that tag; any other tag is only logged.
     */
    @Override
    public <T> void onResponse(T response, String tagName) {
        AppUtils.hideProgressDialog(progressDialog);
        if (tagName.equals(TAG_CHURCH)){
            getChurchList(response.toString());
        }else if (tagName.equals(TAG_REGISTER)){
            validateRegistration(response.toString());
        }else if (tagName.equals(TAG_UPDATE_CHURCH)){
            updateChurchResponse(response.toString());
        }
        Log.v(TAG_RESPONSE, "" + response);
    }

    @Override
    public void onError(Object error, String tagName) {
        AppUtils.hideProgressDialog(progressDialog);
        AppUtils.showToast(this, error.toString());
        Log.v("Error Response", "" + error.toString());
    }

    /**
     * Reads status and message. Status "200" stores UserId and the login flag, then opens the tab
     * screen; "201" shows the server message; any other status does nothing. A missing key throws
     * JSONException, which is printed and shows the user nothing.
     */
    private void updateChurchResponse(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                String status=json.getString("status");
                String message=json.getString("message");

                if (status.equals("200")){
                    String userId = json.getString("UserId");
                    myPref.setStringValue("UserId", userId);
                    myPref.setBooleanValue("isLogin", true);

                    // finishAffinity closes this activity and those below it in the task; the
                    // flags start the tab screen in a fresh task, so back does not return to
                    // sign-up.
                    ActivityCompat.finishAffinity(RegisterActivity.this);
                    Intent intent = new Intent(this, TabFavorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    AppUtils.callNextActivityAnimation(this);
                    finish();
                }else if (status.equals("201")){
                    new AlertOK(this).showpopup(message);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as updateChurchResponse, except that status "300" also counts as success.
     */
    private void validateRegistration(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                String status=json.getString("status");
                String message=json.getString("message");

                if (status.equals("200") || status.equals("300")){
                    String userId = json.getString("UserId");
                    myPref.setStringValue("UserId", userId);
                    myPref.setBooleanValue("isLogin", true);

                    ActivityCompat.finishAffinity(RegisterActivity.this);
                    Intent intent = new Intent(this, TabFavorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    AppUtils.callNextActivityAnimation(this);
                    finish();
                }else if (status.equals("201")){
                    new AlertOK(this).showpopup(message);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds both lists from the ChurchList array; each entry needs an int ChurchId and a string
     * ChurchName. A JSONException partway through leaves the entries added so far and isOpen
     * unchanged.
     */
    private void getChurchList(String response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                if (json != null) {
                    JSONArray churchListArray = json.getJSONArray("ChurchList");
                    churchList.clear();
                    churchNameList.clear();
                    if (churchListArray.length() > 0) {
                        for (int i = 0; i < churchListArray.length(); i++) {
                            JSONObject innerObject = churchListArray.getJSONObject(i);
                            int id = innerObject.getInt("ChurchId");
                            // One character is swapped for an apostrophe before storing, so the
                            // picker and getChurchIdByName both use the swapped form.
                            String name = innerObject.getString("ChurchName").replace('\u0092', '\'');

                            ChurchObject object = new ChurchObject();
                            object.setId(id);
                            object.setChurchName(name);

                            churchList.add(object);
                            churchNameList.add(name);


                        }
                    }
                    // The picker opens only when the fetch came from spinnerTouch.
                    if(isOpen){
                        new AlertLongList(this,churchNameList,churchSpinner,"Select from Church").showpopup(churchSpinner);
                    }
                    isOpen=false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Linear, case-sensitive exact match; the first match wins when names repeat, and the result
     * is -1 for no match or an empty list. For example, names ["A","B"] with ids [7,9] and the
     * name "B" give 9.
     */
    private int getChurchIdByName(String name) {
        int id=-1;
        if (churchNameList.size()>0){
            for (int i=0;i<churchNameList.size();i++){
                String churchName=churchNameList.get(i);
                if (name.equals(churchName)){
                    id= churchList.get(i).getId();
                    return id;
                }
            }
        }
        return id;
    }


    private void hideComplusaryField() {
        emailCompulsory.setVisibility(View.GONE);
        passwordCompulsory.setVisibility(View.GONE);
        conPasswordCompulsory.setVisibility(View.GONE);
        churchComplulsory.setVisibility(View.GONE);
    }

    /**
     * Shared by the three text fields; it hides the markers and returns false so normal focus and
     * cursor handling still happens.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.emailEditText:
               hideComplusaryField();
                break;
            case R.id.passwordEditText:
                hideComplusaryField();
                break;
            case R.id.con_passwordEditText:
                hideComplusaryField();
                break;
        }
        return false;
    }

    /**
     * Plays the reverse transition after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.callPreviousActivityAnimation(this);
    }

    /**
     * Takes the focused view before dispatch. If that view is an EditText, the focused view's
     * coordinates are checked after dispatch, and the keyboard is hidden when an ACTION_UP lands
     * outside its bounds. The return value of super is passed back unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen position is moved into the coordinates of the view's parent. For example,
            // left 20, screen x 60 and rawX 30 give x = 30+20-60 = -10, which is less than 20, so
            // the touch is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
  }
}

/*
 * Collects a friend record (first and last name, mobile, email, gender, phase of life and a
 * contact-by-call toggle) in a form shown as a child fragment of a parent that implements
 * FragmentChildActivityInterface. Views are bound, then sized from screen dimensions and text
 * sizes stored in PreferencesManager. The submit button runs checkInputValues, which maps the
 * chosen gender and phase to 1-based codes, validates the fields and posts them through ApiService
 * while a progress dialog shows. The reply arrives as a local broadcast on TAG_FRAGMENT_COMPLETE,
 * received only between onResume and onPause, and validateFriendRecord turns its status into an
 * alert. The isAttach and isView flags gate the callbacks to the parent and the form reset in
 * onResumeChildFragment.
 */
package com.solnenex.cidyaf.favour;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.listener.FragmentChildActivityInterface;
import com.solnenex.cidyaf.listener.FragmentChildInterface;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the spinners and submit button and as its own touch listener
 * for the edit fields and their icons, so both onClick and onTouch dispatch on view id.
 */
public class FavourCompleteFragment extends Fragment implements View.OnClickListener,View.OnTouchListener,TAGS,FragmentChildInterface{
    LinearLayout titleBarLayout,backButtonLayout,parentLayout,genderLinearLayout,mobileNumLinearLayout,firstNameLinearLayout,lastNameLinearLayout,emailLinearLayout,phaseLifeLinearLayout;
    TextView centerTextView,genderSpinner,firstNameCompulsory,mobileNoCompulsory,emailCompulsory,genderSpinnerCompulsary,phaseSpinnerCompulsary;
    TextView keepTextView,phaseLifeSpinner;
    Button submitButton;
    EditText firstNameEditText,lastNameEditText,mobileNumEditText,emailEditText;
    ImageView iconFirstNameImageView,iconLastNameImageView,iconMobileNumImageView,iconEmailImageView,iconGenderImageView,iconPhaseLifeImageView;
    ApiService apiservice;
    PreferencesManager myPref;
    Dialog progressDialog = null;
    ToggleButton yesNoToggleButton;
    /**
     * Screen size read from preferences; every proportional size in setDynamicValues is a fraction
     * of these, so zero stored values give zero-sized widgets.
     */
    int height, width;
    /**
     * Labels offered by the choice popups; a label's index plus one is the code sent to the
     * server, so reordering these lists changes the submitted values.
     */
    ArrayList<String> genderList = new ArrayList<String>();
    ArrayList<String> phaseList = new ArrayList<String>();
    private FragmentChildActivityInterface activityListener;
    WindowManager.LayoutParams params;
    /**
     * isAttach is true between onAttach and onDetach, isView between onCreateView and
     * onDestroyView; code that touches the parent listener or the form views checks them first.
     */
    private boolean isAttach = false;
    private boolean isView = false;
    /**
     * View-relative x of the down and up events on the parent layout, kept as fields so the up
     * case can compare against the down case.
     */
    private int newX;
    private int oldX;

    private int MIN_SWIPE_DISTANCE = 1;  // distance threshold

    /**
     * Stores the bundle through setArguments, so Android can restore it when it recreates the
     * fragment with the no-argument constructor.
     */
    public static FavourCompleteFragment newInstance(Bundle bundle){
        FavourCompleteFragment fragment=new FavourCompleteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.activity_favour_complete, container, false);
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens, so the
        // screen-proportional layout stays where it was placed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        myPref = new PreferencesManager(getActivity()); // getting preference manager instance
        // One dialog per view, shown after a request is posted and hidden by the broadcast
        // receiver.
        progressDialog = AppUtils.showCustomDialog(getActivity()); // getting Dilaog reference
        apiservice = new ApiService(getActivity(),getString(R.string.tab_text3)); // getting Api service instance

        width=myPref.getIntValue("ScreenWidth");
        height=myPref.getIntValue("ScreenHeight");

        initializeViews(root); // initialising all views/widgets
        // Clears the text fields and checks the toggle, so a fresh form starts with contactByCall
        // "0".
        resetFields();
        isView = true;
        // onAttach normally runs before onCreateView, so the parent is told the child is visible
        // as soon as its view exists.
        if (isAttach) {
            if (activityListener != null) {
                activityListener.isChildFragmentVisible(true);
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setDynamicValues and setTextSizes rely on the widgets bound in
        // onCreateView and on the values read from preferences there.
        parentLayoutTouchListner();
        backButtonLayout.setVisibility(View.GONE);
        setOnClickListeners(); // setting click listeners
        setTitleBarText(); // setting header text
        setDynamicValues(); // setting runtime sizes/Weights
        setTextSizes(); // setting text Sizes

        // The lists are fields that outlive the view; onViewCreated runs again on each view
        // recreation, so clearing first keeps the labels from repeating.
        genderList.clear();
        genderList.add("Male");
        genderList.add("Female");

        phaseList.clear();
        phaseList.add("Child");
        phaseList.add("Youth");
        phaseList.add("Adult");
        phaseList.add("Senior");

        resetFields();

        emailEditText.setOnEditorActionListener(new  TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Fires on a hardware Enter key-down or the keyboard's Next action, hiding the
                // keyboard and opening the gender popup as the next step; returning false lets the
                // default editor action run as well.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_NEXT))
                {
                    AppUtils.hideSoftKeyboard(getActivity());
                    genderSpinner.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the reply is handled only while this
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onEvent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onEvent hands the TAG_RESPONSE extra of these broadcasts to validateFriendRecord.
        IntentFilter intentFilter=new IntentFilter(TAG_FRAGMENT_COMPLETE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onEvent, intentFilter);
    }

    /**
     * Binds every widget the rest of the class uses; setOnClickListeners, setDynamicValues,
     * setTextSizes, resetFields and hideCompulsoryFields all assume these fields are set, so this
     * must run first.
     */
    private void initializeViews(View view) {
        titleBarLayout = (LinearLayout) view.findViewById(R.id.titleBarLayout);
        backButtonLayout = (LinearLayout) view.findViewById(R.id.backLayout);
        centerTextView = (TextView) view.findViewById(R.id.titleTextView);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        yesNoToggleButton =(ToggleButton)view.findViewById(R.id.toggleButton);
        keepTextView = (TextView) view.findViewById(R.id.keepTextView);
        firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
        mobileNumEditText = (EditText) view.findViewById(R.id.mobileNumEditText);
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        genderSpinner = (TextView) view.findViewById(R.id.genderSpinner);
        phaseLifeSpinner = (TextView) view.findViewById(R.id.phaseLifeSpinner);
        parentLayout=(LinearLayout)view.findViewById(R.id.parentLayout);
        firstNameLinearLayout=(LinearLayout)view.findViewById(R.id.firstNameLayout);
        lastNameLinearLayout=(LinearLayout)view.findViewById(R.id.lastNameLayout);
        mobileNumLinearLayout=(LinearLayout)view.findViewById(R.id.mobileNumLayout);
        emailLinearLayout=(LinearLayout)view.findViewById(R.id.emailLayout);
        genderLinearLayout=(LinearLayout)view.findViewById(R.id.genderLayout);
        phaseLifeLinearLayout=(LinearLayout)view.findViewById(R.id.phaseLifeLayout);
        iconFirstNameImageView=(ImageView)view.findViewById(R.id.iconFirstNameImageView);
        iconLastNameImageView=(ImageView)view.findViewById(R.id.iconLastNameImageView);
        iconMobileNumImageView=(ImageView)view.findViewById(R.id.iconMobileNumImageView);
        iconEmailImageView=(ImageView)view.findViewById(R.id.iconEmailImageView);
        iconGenderImageView=(ImageView)view.findViewById(R.id.iconGenderImageView);
        iconPhaseLifeImageView=(ImageView)view.findViewById(R.id.iconPhaseLifeImageView);

        firstNameCompulsory=(TextView) view.findViewById(R.id.firstNameCompulsary);
        mobileNoCompulsory=(TextView)view.findViewById(R.id.mobileNoCompulsary);
        emailCompulsory=(TextView)view.findViewById(R.id.emailCompulsary);
        genderSpinnerCompulsary=(TextView)view.findViewById(R.id.genderSpinnerCompulsary);
        phaseSpinnerCompulsary=(TextView)view.findViewById(R.id.phaseSpinnerCompulsary);
    }

    /**
     * The spinners are TextViews that open a popup on click; the edit fields and icons go through
     * onTouch, which only hides markers, moves focus or forwards to a spinner click.
     */
    private void setOnClickListeners() {
        backButtonLayout.setOnClickListener(this);
        genderSpinner.setOnClickListener(this);
        phaseLifeSpinner.setOnClickListener(this);
        submitButton.setOnClickListener(this);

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

    private void setTitleBarText() {
        backButtonLayout.setVisibility(View.GONE);
        centerTextView.setText(getString(R.string.favour_complete_title_text));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.genderSpinner:
               // Hides stale error markers before the user picks a value.
               hideCompulsoryFields();
                // AlertSingleChoice receives the list, the target TextView and a title;
                // checkInputValues later reads the chosen label back from that TextView's text.
                AlertSingleChoice genderAlert=new AlertSingleChoice(getActivity(),genderList,genderSpinner,"Select Gender");
                genderAlert.showpopup(v);
                break;
            case R.id.phaseLifeSpinner:
                hideCompulsoryFields();
                AlertSingleChoice phaseAlert=new AlertSingleChoice(getActivity(),phaseList,phaseLifeSpinner,"Select Phase");
                phaseAlert.showpopup(v);
                break;
            case R.id.submitButton:
                checkInputValues();
                break;
            // The back layout is set GONE in onViewCreated and setTitleBarText, so this branch
            // runs only if it is made visible; it sends a local broadcast with action
            // "FavourHomeFragment" and Position 3.
            case R.id.backLayout:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("FavourHomeFragment").putExtra("Position",3));
                break;
        }
    }

    /**
     * Gathers the form, converts the toggle and labels to codes, then checks the rules in a fixed
     * order and reports only the first failure; the request is posted only when every rule passes.
     */
    private void checkInputValues() {
        String firstName = firstNameEditText.getText().toString(), lastName = lastNameEditText.getText().toString(),
               mobileNo = mobileNumEditText.getText().toString(), email = emailEditText.getText().toString(),gender = genderSpinner.getText().toString()
               ,phaseOfLife = phaseLifeSpinner.getText().toString();
       boolean isValid = AppUtils.isEmailValid(email);
       String contactByCall;

        // Checked means contactByCall "0", unchecked "1"; the email and mobile rules below apply
        // only to "0".
        if(yesNoToggleButton.isChecked()){
            contactByCall="0";
        }
        else{
            contactByCall="1";
        }

        // Example: "Female" is at index 1 and becomes "2", "Male" becomes "1"; a label absent from
        // the list gives -1 + 1 = "0", which is still non-empty and passes the gender check. Empty
        // text stays empty.
        if(gender.length()>0) {
            int pos = getGenderPosition(gender);
            pos = pos + 1;
            gender = "" + pos;
        }

        // Same mapping for phase: "Child" "1", "Youth" "2", "Adult" "3", "Senior" "4".
        if(phaseOfLife.length()>0) {
            int pos = getPhaseOfLifePosition(phaseOfLife);
            pos = pos + 1;
            phaseOfLife = "" + pos;
        }

        // Clears earlier markers so only the marker for the current failure shows.
        hideCompulsoryFields();
        if (firstName.equals("")) {                 // checking for empty fields
            firstNameCompulsory.setVisibility(View.VISIBLE);
        }else if (mobileNo.equals("") && email.equals("") && contactByCall.equals("0")) {                 // checking for empty fields
            new AlertOK(getActivity()).showpopup("Please Enter Email or Mobile");
        }
        else if (!isValid && contactByCall.equals("0") && mobileNo.equals("") && email.length()>0) {                 // checking for a valid email
            new AlertOK(getActivity()).showpopup("Enter valid emailID");
        }
        else if (gender.length()==0) {                 // checking for empty fields
            genderSpinnerCompulsary.setVisibility(View.VISIBLE);
        }
        else if (phaseOfLife.length()==0) {                 // checking for empty fields
            phaseSpinnerCompulsary.setVisibility(View.VISIBLE);
        }
        else{
           // Without a network only the NETWORK_ERROR alert shows and nothing is posted.
           if(AppUtils.isNetworkAvailable(getActivity())){
               String userId= myPref.getStringValue("UserId");
               String templateId= myPref.getStringValue("TemplateId");
               String url = getString(R.string.friend_record_api);
               // userId and templateId come from preferences; gender and phaseOfLife are now the
               // numeric codes built above, not the labels.
               HashMap<String,String> friendRecordParams= URLParams.friendRecordParams("",firstName,lastName,mobileNo,email,contactByCall,gender,phaseOfLife,userId,templateId);
               apiservice.setParams(friendRecordParams);
               apiservice.makeStringPostRequest(url,TAG_FRIEND_RECORD);
               // The dialog stays up until onEvent receives a broadcast and hides it.
               AppUtils.showProgressDialog(progressDialog);
            }
            else{
               new AlertOK(getActivity()).showpopup(NETWORK_ERROR);
           }
        }
    }

    /**
     * Both "status" and "message" must be present, otherwise JSONException is caught and logged
     * with no alert. "200" shows a popup with a click event, "201" a plain popup; any other status
     * or a null response shows nothing.
     */
    private void validateFriendRecord(String response){
        if(response != null){
            try{
                JSONObject json = new JSONObject(response);
                String status=json.getString("status");
                String message=json.getString("message");

                if(status.equals("200")){
                    AppUtils.hideProgressDialog(progressDialog);
                    new AlertOK(getActivity()).showpopupWithClickEvent(message);
                }
                else if(status.equals("201")){
                    new AlertOK(getActivity()).showpopup(message);
                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search returning the first index whose label equals name exactly (case-sensitive), or
     * -1 when none matches or the list is empty.
     */
    private int getGenderPosition(String name){
        int pos=-1;
        if(genderList.size()>0) {
            for (int i = 0; i < genderList.size(); i++) {
                if (genderList.get(i).equals(name)) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Same search over phaseList; -1 for no match.
     */
    private int getPhaseOfLifePosition(String name){
        int pos=-1;
        if(phaseList.size()>0) {
            for (int i = 0; i < phaseList.size(); i++) {
                if (phaseList.get(i).equals(name)) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Sizes widgets as fractions of the stored screen size instead of fixed layout values; the
     * examples below assume width 1080 and height 1920.
     */
    private void setDynamicValues() {

        // Title bar height comes directly from the "titleBarHeight" preference.
        LinearLayout.LayoutParams titleBarLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleBarLayoutParam);

        // Example: 1920*0.081 truncates to 155, 1080*0.85 to 918, and the bottom margin 1080*0.025
        // to 27.
        int buttonHeight = (int)(height*0.081);
        int buttonWidth = (int)(width*0.85);
        int bottom = (int)(width * 0.025);

        LinearLayout.LayoutParams dynamicButtonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        dynamicButtonParams.setMargins(0,0,0,bottom);
        submitButton.setLayoutParams(dynamicButtonParams);

        // Example: toggle 1920*0.046 gives 88 high, 1080*0.176 gives 190 wide.
        int toggleHeight = (int)(height*0.046);
        int toggleWidth = (int)(width*0.176);

        LinearLayout.LayoutParams dynamicTogglebuttonParams = new LinearLayout.LayoutParams(toggleWidth, toggleHeight);
        yesNoToggleButton.setLayoutParams(dynamicTogglebuttonParams);

        int editFieldHeight = (int)(height*0.063);
        // Example: paddingLR 1080*0.05 = 54, paddingTB 1920*0.026 truncates to 49.
        int paddingLR = (int)(width * 0.05);
        int paddingTB = (int)(height * 0.026);

        // One params object is shared by all six rows, so they get identical vertical margins and
        // a change to it affects every row.
        LinearLayout.LayoutParams dynamicEditTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dynamicEditTextParams.setMargins(0,paddingTB,0,paddingTB);
        firstNameLinearLayout.setLayoutParams(dynamicEditTextParams);
        lastNameLinearLayout.setLayoutParams(dynamicEditTextParams);
        mobileNumLinearLayout.setLayoutParams(dynamicEditTextParams);
        emailLinearLayout.setLayoutParams(dynamicEditTextParams);
        genderLinearLayout.setLayoutParams(dynamicEditTextParams);
        phaseLifeLinearLayout.setLayoutParams(dynamicEditTextParams);

        // Square icons, e.g. 1920*0.04 truncates to 76, each with paddingLR space on its right.
        int smallImageSize = (int)(height*0.04);
        LinearLayout.LayoutParams dynamicIconFirstNameParams = new LinearLayout.LayoutParams(smallImageSize, smallImageSize);
        dynamicIconFirstNameParams.setMargins(0,0,paddingLR,0);
        iconFirstNameImageView.setLayoutParams(dynamicIconFirstNameParams);
        iconLastNameImageView.setLayoutParams(dynamicIconFirstNameParams);
        iconMobileNumImageView.setLayoutParams(dynamicIconFirstNameParams);
        iconEmailImageView.setLayoutParams(dynamicIconFirstNameParams);
        iconGenderImageView.setLayoutParams(dynamicIconFirstNameParams);
        iconPhaseLifeImageView.setLayoutParams(dynamicIconFirstNameParams);

        // The keep label gets half paddings: 27 on the left and 24 at the bottom in the example.
        keepTextView.setPadding(paddingLR/2, 0, 0, paddingTB/2);
        firstNameEditText.setPadding(paddingLR, 0, paddingLR, 0);
        lastNameEditText.setPadding(paddingLR, 0, paddingLR, 0);
        mobileNumEditText.setPadding(paddingLR, 0, paddingLR, 0);
        emailEditText.setPadding(paddingLR, 0, paddingLR, 0);
        genderSpinner.setPadding(paddingLR, 0, paddingLR, 0);
        phaseLifeSpinner.setPadding(paddingLR, 0, paddingLR, 0);
    }

    /**
     * Sizes are pixel values from preferences and are applied as COMPLEX_UNIT_PX; e.g.
     * titleTextSize 40 gives markers of 28px, editTextSize 30 gives fields of 33px and
     * buttonTextSize 30 a 36px button.
     */
    private void setTextSizes() {
        int titleTextSize = myPref.getIntValue("titleTextSize");
        int buttonTextSize = myPref.getIntValue("buttonTextSize");
        int editTextSize = myPref.getIntValue("editTextSize");

        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        keepTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);
        firstNameCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(titleTextSize*0.7));
        mobileNoCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(titleTextSize*0.7));
        emailCompulsory.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(titleTextSize*0.7));
        phaseSpinnerCompulsary.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(titleTextSize*0.7));
        genderSpinnerCompulsary.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(titleTextSize*0.7));


        firstNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
        lastNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
        mobileNumEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(editTextSize*1.1));
        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(editTextSize*1.1));
        genderSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
        phaseLifeSpinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(editTextSize*1.1));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(buttonTextSize*1.2));
    }
    /**
     * Hides the dialog before reading the bundle, so any broadcast on the action ends the wait,
     * even one without extras.
     */
    private BroadcastReceiver onEvent=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.hideProgressDialog(progressDialog);
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                String response = bundle.getString(TAG_RESPONSE);
                validateFriendRecord(response);
            }
        }
    };

    // IMPORTANT_NOTE : child activity fragments life cycles.
    @Override
    public void onAttach(Activity activity) {
        // Requires the parent fragment to implement FragmentChildActivityInterface for the cast;
        // the null check keeps the first listener across later attaches.
        super.onAttach(activity);
        if (activityListener == null) {
            activityListener = (FragmentChildActivityInterface) getParentFragment();
        }
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so onResumeChildFragment stops touching the form.
        isView = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible and attached notifies the parent true; hidden and detached notifies false if a
        // listener exists; the other two combinations notify nothing.
        if (isAttach && isVisibleToUser) {
            activityListener.isChildFragmentVisible(true);
        } else if (!isVisibleToUser && !isAttach) {
            if (activityListener != null) {
                activityListener.isChildFragmentVisible(false);
            }
        }
    }

    @Override
    public void onPauseChildFragment() {

    }

    @Override
    public void onResumeChildFragment() {
        // Each time the parent resumes this child, the form is cleared, but only while the views
        // exist.
        if(isAttach && isView){
            resetFields();
            hideCompulsoryFields();
        }
    }

    /**
     * Builds a wrap-content, non-focusable, translucent WindowManager param set whose x and y the
     * parent layout's touch handler moves along with the finger.
     */
    private void parentLayoutTouchListner() {

        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        parentLayout.setOnTouchListener(new View.OnTouchListener()
        {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction())
                {
                    // Records the params position and the raw screen touch point, plus the
                    // view-relative x in oldX; TabFavorActivity's swipe is turned off, so the host
                    // activity must be a TabFavorActivity.
                    case MotionEvent.ACTION_DOWN:

                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        oldX = ((int) event.getX());

                        //disabledrawer
                        ((TabFavorActivity)getActivity()).swipeOff();

                        // Returning true claims the gesture so the move and up events reach this
                        // listener.
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        // Both up and cancel turn the swipe back on, so a cancelled gesture does
                        // not leave it disabled.
                        newX =  ((int)event.getX());

                        //enabledrawer
                        ((TabFavorActivity)getActivity()).swipeOn();

                        if (Math.abs(newX - oldX) > MIN_SWIPE_DISTANCE)
                        {
                        }

                        return true;

                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + ( (int) (event.getRawX() - initialTouchX));
                        params.y = initialY + ((int)(event.getRawY() - initialTouchY));

                        return true;
                }
                // Other actions, such as extra pointers, are not consumed.
                return false;
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so hidden markers take no space in the form.
     */
    private void hideCompulsoryFields(){
        firstNameCompulsory.setVisibility(View.GONE);
        mobileNoCompulsory.setVisibility(View.GONE);
        emailCompulsory.setVisibility(View.GONE);
        phaseSpinnerCompulsary.setVisibility(View.GONE);
        genderSpinnerCompulsary.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.firstNameEditText:
                hideCompulsoryFields();
                break;
            case R.id.iconFirstNameImageView:
                hideCompulsoryFields();
                firstNameEditText.requestFocus();
                AppUtils.showSoftKeyboard(firstNameEditText, getActivity());
                break;
            case R.id.iconLastNameImageView:
                hideCompulsoryFields();
                lastNameEditText.requestFocus();
                AppUtils.showSoftKeyboard(lastNameEditText, getActivity());
                break;
            case R.id.mobileNumEditText:
                hideCompulsoryFields();
                break;
            case R.id.iconMobileNumImageView:
                hideCompulsoryFields();
                mobileNumEditText.requestFocus();
                AppUtils.showSoftKeyboard(mobileNumEditText, getActivity());
                break;
            case R.id.emailEditText:
                hideCompulsoryFields();
                break;
            case R.id.iconEmailImageView:
                hideCompulsoryFields();
                emailEditText.requestFocus();
                AppUtils.showSoftKeyboard(emailEditText, getActivity());
                break;
            // Forwarding to performClick reuses onClick, which hides the markers and opens the
            // choice popup.
            case R.id.iconGenderImageView:
                genderSpinner.performClick();
                break;
            case R.id.iconPhaseLifeImageView:
                phaseLifeSpinner.performClick();
                break;
        }
        return false;
    }

    /**
     * Only the four text fields and the toggle are reset; the gender and phase labels keep any
     * earlier choice.
     */
    private void resetFields(){
        firstNameEditText.setText("");
        lastNameEditText.setText("");
        mobileNumEditText.setText("");
        emailEditText.setText("");
        yesNoToggleButton.setChecked(true);
    }
}

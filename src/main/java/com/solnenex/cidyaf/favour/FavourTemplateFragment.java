/*
 * Shows the saved template text of the favour tab, with a submit button and a touch handler around
 * the content. The layout is sized from screen width, height and text sizes kept in
 * PreferencesManager. The template text comes from the "TemplateName" preference. Submit
 * broadcasts a request for page 4, but only when a template id is stored. While a finger is down
 * on the parent layout, the host's swiping is turned off, and it is turned back on at finger up.
 * Attach and view flags gate the visibility calls to the parent fragment and the refresh in
 * onResumeChildFragment, which reloads the title and text from preferences.
 */
package com.solnenex.cidyaf.favour;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.listener.FragmentChildActivityInterface;
import com.solnenex.cidyaf.listener.FragmentChildInterface;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

/**
 * Display the selected template text
 */

public class FavourTemplateFragment extends Fragment implements View.OnClickListener, TAGS, FragmentChildInterface {

    LinearLayout titleBarLayout, backButtonLayout, parentLayout;
    TextView backTextView, centerTextView, templateTextView, prayTextView;
    Button submitButton;
    int width, height;
    ApiService apiservice;
    PreferencesManager myPref;
    WindowManager.LayoutParams params;
    private int oldX, newX;
    private FragmentChildActivityInterface activityListener;
    private boolean isAttach = false;
    private boolean isView = false;
    private int MIN_SWIPE_DISTANCE = 1;
    ScrollView scroll;

    public static FavourTemplateFragment newInstance(Bundle bundle) {
        FavourTemplateFragment fragment = new FavourTemplateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_favour_template, container, false);

        myPref = new PreferencesManager(getActivity());
        apiservice = new ApiService(getActivity(), getString(R.string.tab_text3));
        // Screen size is read once here and used later by setDynamicValues.
        width = myPref.getIntValue("ScreenWidth");
        height = myPref.getIntValue("ScreenHeight");
        initializeViews(view);
        isView = true;
        if (isAttach && activityListener != null) {
            activityListener.isChildFragmentVisible(true);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back control is hidden on this screen, though its click handler is still registered.
        backButtonLayout.setVisibility(View.GONE);
        parentLayoutTouchListner();
        setOnClickListeners();
        setTitleBarText();
        setDynamicValues();
        setTextSizes();
        // setText shows the plain text first; makeParagraph then replaces it with a spanned copy
        // of the same string.
        String text = myPref.getStringValue("TemplateName");
        templateTextView.setText(text);
        makeParagraph(0, templateTextView, text);

    }

    private void initializeViews(View view) {
        titleBarLayout = (LinearLayout) view.findViewById(R.id.titleBarLayout);
        backButtonLayout = (LinearLayout) view.findViewById(R.id.backLayout);
        backTextView = (TextView) view.findViewById(R.id.backTextView);
        centerTextView = (TextView) view.findViewById(R.id.titleTextView);
        submitButton = view.findViewById(R.id.submitButton);
        templateTextView = view.findViewById(R.id.templateTextView);
        parentLayout = view.findViewById(R.id.parentLayout);
        prayTextView = view.findViewById(R.id.prayTextView);

        scroll = view.findViewById(R.id.scrollView1);

    }

    private void setOnClickListeners() {
        backButtonLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    private void setTitleBarText() {
        backTextView.setText(getString(R.string.title_back));
        centerTextView.setText(getString(R.string.fragment_title_favour));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                // The back control asks receivers of "FavourHomeFragment" for page 1.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("FavourHomeFragment").putExtra("Position", 1));
                break;
            case R.id.submitButton:
                // An empty stored template id sends nothing; any non-empty id requests page 4.
                if (myPref.getStringValue("TemplateId").length() > 0) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("FavourHomeFragment").putExtra("Position", 4));
                }
                break;

        }
    }

    private void setDynamicValues() {
        // set HeaderBar height
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleBarParams);

        // set button size
        int buttonHeight = (int) (height * 0.081);
        int buttonWidth = (int) (width * 0.85);
        int margin = (int) (width * 0.025);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonParams.setMargins(0, 0, 0, margin);
        submitButton.setLayoutParams(buttonParams);
        int mar = (int) (height * 0.08);
        // For a width of 1080, both text views get 64 px on the left, right and bottom, and none
        // on top.
        int textPadding = (int) (width * 0.06);
        templateTextView.setPadding(textPadding, 0, textPadding, textPadding);
        prayTextView.setPadding(textPadding, 0, textPadding, textPadding);

    }

    private void setTextSizes() {
        // For example, a title size of 40 gives a pray label of 120, and a button size of 30 gives
        // 36.0.
        int titleTextSize = myPref.getIntValue("titleTextSize");
        int buttonTextSize = myPref.getIntValue("buttonTextSize");
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        templateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        prayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize*3);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonTextSize * 1.2));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement FragmentChildActivityInterface, or this cast throws.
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
        isView = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same rule as the home fragment: true only while attached, and false only after detaching
        // while a listener is held.
        if (isAttach && isVisibleToUser) {
            activityListener.isChildFragmentVisible(true);
        } else if (!isVisibleToUser && !isAttach && activityListener != null) {
            activityListener.isChildFragmentVisible(false);
        }
    }

    @Override
    public void onPauseChildFragment() {

    }

    @Override
    public void onResumeChildFragment() {
        if (isAttach && isView) {
            // Example: "Family . Health" becomes "Family • Health", and the result becomes the
            // title.
            String subCatName = myPref.getStringValue("SubCategoryName");
            subCatName = subCatName.replace(" . ", " \u2022 ");
            centerTextView.setText(subCatName);
            String text = myPref.getStringValue("TemplateName");
            templateTextView.setText(text);
            makeParagraph(0, templateTextView, text);
        }
    }


    private void parentLayoutTouchListner() {
        // Created only so the touch handler has x and y values to build a drag offset from; both
        // start at 0.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        oldX = (int) event.getX();
                        ((TabFavorActivity) getActivity()).swipeOff();

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        newX = (int) event.getX();
                        ((TabFavorActivity) getActivity()).swipeOn();
                        if (Math.abs(newX - oldX) > MIN_SWIPE_DISTANCE) {
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        return true;
                }
                return false;
            }
        });


    }

    private void makeParagraph(int place, TextView tv, String str) {

        // place -- indent of the first line of the paragraph.
        SpannableString mSSBuilder = new SpannableString(str);
        // The first number is the indent of the first line and the second is for the rest, so
        // place 0 gives no indent; the span covers the whole string.
        LeadingMarginSpan mLMSpan = new LeadingMarginSpan.Standard(place, 0);
        mSSBuilder.setSpan(mLMSpan, 0, mSSBuilder.length(), 0);
        tv.setText(mSSBuilder);
        // Adds 40 px between lines and keeps the normal multiplier of 1.
        tv.setLineSpacing(40, 1);
    }


}

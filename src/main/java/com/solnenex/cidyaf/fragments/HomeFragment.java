/*
 * Shows the user's favour and journal counts on a home screen, with views sized from screen
 * measurements stored in preferences. onViewCreated first fills the counts from values cached in
 * preferences. onResumeFragment then refreshes them by posting a summary request through
 * ApiService with the stored user id, showing a progress dialog. The reply comes back into
 * updateStatus tagged TAG_SUMMARIZED, which hides the dialog and lets validateSummarizedResponse
 * update both the views and the cache. isAttach, isView and isViewShows gate the refresh so it
 * runs only while the fragment is attached and has a view.
 */
package com.solnenex.cidyaf.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.alert.AlertOK;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.api.URLParams;
import com.solnenex.cidyaf.listener.FragmentActivityInterface;
import com.solnenex.cidyaf.listener.FragmentInterface;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Home Fragment
 */
public class HomeFragment extends Fragment implements FragmentInterface, TAGS {

    private FragmentActivityInterface activityListener;

    private boolean isAttach = false;
    private boolean isView = false;

    ApiService apiservice;
    PreferencesManager myPref;

    Dialog progressDialog = null;

    boolean isViewShows = false;
    /**
     * Holds the last user-visible hint, so that onCreateView can report a hint that arrived before
     * the view existed.
     */
    boolean isVisible = false;

    ImageView circleImageView;
    LinearLayout favourCountLayout,journalCountLayout;
    TextView favourCountTextView,favourTextView,journalTextView,journalCountTextView;
    ImageView splashImageView;

    public static HomeFragment newInstance(Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        myPref = new PreferencesManager(getActivity());
        progressDialog = AppUtils.showCustomDialog(getActivity());

        // The same tab_text1 string is matched in updateStatus, where results carrying it are
        // shown as a toast.
        apiservice = new ApiService(getActivity(), getString(R.string.tab_text1));

        initializeViews(view);
        setOnClickListeners();
        isView = true;
        isViewShows = true;

        // setUserVisibleHint can run before the view exists. Replaying the stored hint here
        // notifies the activity once the view is ready.
        if(isAttach && isVisible) {
            activityListener.isFragmentVisible(true);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // FragmentActivityInterface.
        activityListener = (FragmentActivityInterface)getActivity();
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
        isViewShows = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        if(isAttach && isVisibleToUser){
            activityListener.isFragmentVisible(true);
        }
        else if(!isVisibleToUser && !isAttach && activityListener!=null){
            activityListener.isFragmentVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String fCount = myPref.getStringValue("Favours count");
        String jCount = myPref.getStringValue("Journal count");

        // A zero-length stored value is shown as "0". Otherwise the count cached by the last
        // successful summary is shown.
        if(fCount.length()==0){
            favourCountTextView.setText("0");
        }
        else {
            favourCountTextView.setText(fCount);
        }

        if(jCount.length()==0){
            journalCountTextView.setText("0");
        }
        else {
            journalCountTextView.setText(jCount);
        }

        // Both calls need the views found by initializeViews in onCreateView.
        setDynamicValues();
        setTextSizes();
    }

    public void onPauseFragment() {

        AppUtils.hideProgressDialog(progressDialog);

    }

    public void onResumeFragment() {

        // Skips the refresh until the fragment is attached and its view is created, because the
        // request uses myPref, apiservice and the views.
        if(!isAttach || !isView || !isViewShows){
            return;
        }

        if(AppUtils.isNetworkAvailable(getActivity())) {

            String url =  getString(R.string.summarize_api);
            String userId = myPref.getStringValue("UserId");

            HashMap<String,String> summarizedParams = URLParams.summarizedParams(userId);

            apiservice.setParams(summarizedParams);
            // The reply returns through updateStatus with TAG_SUMMARIZED. The dialog opened next
            // is hidden there or in onPauseFragment.
            apiservice.makeStringPostRequest(url,TAG_SUMMARIZED);

            AppUtils.showProgressDialog(progressDialog);

        } else {
            new AlertOK(getActivity()).showpopup(NETWORK_ERROR);
        }

    }



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Get response for check summary
     *
     * @param response
     */
    private void validateSummarizedResponse(String response) {

        // A null response is ignored. Status "200" updates the views and the cache, "201" shows
        // the server message, and any other status does nothing. "message" is read before the
        // status check, so a reply without it throws even at 200. Every JSONException is only
        // logged and leaves the views unchanged.
        if (response!=null) {

            try {

                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String message =json.getString("message");

                if (status.equals("200")){

                    String favours = json.getString("Favours completed");
                    String journals = json.getString("Journal Entries");

                    favourCountTextView.setText(favours);
                    journalCountTextView.setText(journals);

                    myPref.setStringValue("Favours count",favours);
                    myPref.setStringValue("Journal count",journals);

                } else if(status.equals("201")) {

                    new AlertOK(getActivity()).showpopup(message);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeViews(View view) {
        favourCountTextView = (TextView)view.findViewById(R.id.favourCountTextView);
        favourTextView = (TextView)view.findViewById(R.id.favourTextView);
        journalCountTextView = (TextView)view.findViewById(R.id.journalCountTextView);
        journalTextView = (TextView)view.findViewById(R.id.journalTextView);
        splashImageView = (ImageView)view.findViewById(R.id.splashImageView);

        favourCountLayout = (LinearLayout)view.findViewById(R.id.favourCountLayout);
        journalCountLayout = (LinearLayout)view.findViewById(R.id.journalCountLayout);

        circleImageView = (ImageView)view.findViewById(R.id.imageView1);
    }

    private void setOnClickListeners() {

    }

    /** Set height and width for image views*/
    private void setDynamicValues(){

        int width = myPref.getIntValue("ScreenWidth");
        int height = myPref.getIntValue("ScreenHeight");

        // For a 1080x1920 screen, the splash image is 153 px square (1920*0.08=153.6, truncated)
        // with a left and top margin of 55 (1080*0.051=55.08).
        int splashImageHeight = (int)(height * 0.08);
        int splashImagepadding = (int)(width * 0.051);

        RelativeLayout.LayoutParams splashImageparams = new RelativeLayout.LayoutParams(splashImageHeight,splashImageHeight);
        splashImageparams.setMargins(splashImagepadding, splashImagepadding, 0, 0);
        splashImageparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        splashImageView.setLayoutParams(splashImageparams);

        // On the same screen the circle image is 918 wide (1080*0.85), 984 tall
        // (1920*0.5128=984.576) and has a top margin of 21.
        int circleImageHeight = (int)(height * 0.5128);
        int circleImageWidth = (int)(width * 0.85);
        int circleImagepadding = (int)(width * 0.02);

        RelativeLayout.LayoutParams circleImageparams = new RelativeLayout.LayoutParams(circleImageWidth,circleImageHeight);
        circleImageparams.setMargins(0, circleImagepadding, 0, 0);
        circleImageparams.addRule(RelativeLayout.CENTER_IN_PARENT);

        circleImageView.setLayoutParams(circleImageparams);

        // One LayoutParams object is shared by both labels. For a height of 1920 the padding is
        // 48, giving a top margin of -48, which overlaps the preceding view, and a bottom margin
        // of 24.
        int padding = (int)(height * 0.025);
        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textparams.setMargins(0, -padding, 0, padding/2);

        favourTextView.setLayoutParams(textparams);
        journalTextView.setLayoutParams(textparams);

    }

    /** Set text sizes for text view*/
    private void setTextSizes() {
        // Sizes are in raw pixels. A titleTextSize of 30 gives 36 px labels and 120 px counts.
        int titleTextSize = myPref.getIntValue("titleTextSize");

        favourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize*1.2));
        journalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleTextSize*1.2));

        favourCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize*4);
        journalCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize*4);
    }

    @Override
    public void updateStatus(String result, String identifier) {
        // The dialog is hidden for every result before dispatch, whatever the identifier.
        AppUtils.hideProgressDialog(progressDialog);

        if(identifier.equals(getString(R.string.tab_text1))) {

            AppUtils.showToast(getActivity(), ""+result);
        }
        else if(identifier.equals(TAG_SUMMARIZED)) {

            validateSummarizedResponse(result);
        }
    }

}

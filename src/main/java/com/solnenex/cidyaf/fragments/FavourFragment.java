/*
 * Hosts a ViewPager of child pages from FavourPagerAdapter and passes events between the host
 * activity, local broadcasts and those pages. The lifecycle callbacks set isAttach and isView.
 * onResumeFragment registers the "FavourHomeFragment" receiver only once both flags are true, and
 * onPauseFragment returns to the first page and unregisters it. While the receiver is registered,
 * a broadcast with a "Position" extra switches the page. Service results arriving in updateStatus
 * are forwarded by identifier as local broadcasts to the child screens, and isChildFragmentVisible
 * resumes the current child and pauses the one shown before.
 */
package com.solnenex.cidyaf.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.adapter.FavourPagerAdapter;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.listener.FragmentActivityInterface;
import com.solnenex.cidyaf.listener.FragmentChildActivityInterface;
import com.solnenex.cidyaf.listener.FragmentChildInterface;
import com.solnenex.cidyaf.listener.FragmentInterface;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.solnenex.cidyaf.utils.TAGS;

public class FavourFragment extends Fragment implements FragmentInterface, TAGS, FragmentChildActivityInterface {

    public FragmentActivityInterface activityListener;

    public boolean isAttach = false;
    public boolean isView = false;
    PreferencesManager myPref;
    ApiService apiservice;
    private FrameLayout contentLay;
    ViewPager viewPager;

    int width,height;

    FavourPagerAdapter pagerAdapter = null;
    int previousPosition = -1;

    /**
     * Receives broadcasts only between onResumeFragment and onPauseFragment. Intents without
     * extras are ignored, and a missing "Position" key makes getInt return 0, which goes back to
     * the first page. Position 1 first sends a LoadScreen broadcast to TAG_FRAGMENT_CATEGORY and
     * only then moves the pager.
     */
    public BroadcastReceiver onEvent=new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctx, Intent intent) {

            Bundle b = intent.getExtras();
            if(b!=null) {
                int position = b.getInt("Position");

                if(position == 1){
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(TAG_FRAGMENT_CATEGORY).putExtra("LoadScreen",true));
                }

                viewPager.setCurrentItem(position);
            }
        }
    };

    public static FavourFragment newInstance(Bundle args) {
        FavourFragment fragment = new FavourFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favour, container, false);

        initializeViews(view);
        setOnClickListeners();

        isView = true;

        // Covers the case where attach happened before the view existed. isView must already be
        // true here, because onResumeFragment returns early unless both flags are set.
        if(isAttach){
            onResumeFragment();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both the preferences and the listener are assigned only on the first attach. The cast
        // throws ClassCastException if the host activity does not implement
        // FragmentActivityInterface.
        if(activityListener == null) {
            myPref = new PreferencesManager(getActivity());
            activityListener = (FragmentActivityInterface) getActivity();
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

        // Visible is reported only while attached. Hidden is reported only after detach, and only
        // when a listener remains from an earlier attach.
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

        // Child pages go through the child fragment manager, so this fragment owns them. viewPager
        // was looked up in onCreateView, which runs before this callback.
        pagerAdapter = new FavourPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(mPagerListener);
    }

    public void onPauseFragment() {

        // Resetting to page 0 before unregistering makes the next resume start on the first page.
        viewPager.setCurrentItem(0);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onEvent);
    }

    public void onResumeFragment() {

        if(!isAttach || !isView){
            return;
        }

        // The matching unregisterReceiver call is in onPauseFragment.
        IntentFilter intentFilter = new IntentFilter("FavourHomeFragment");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onEvent,intentFilter);

        setDynamicValues();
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
     * Initialize the views
     */
    public void initializeViews(View view) {

        viewPager = (ViewPager)view.findViewById(R.id.viewPager);

    }

    public void setOnClickListeners() {
    }

    public void setDynamicValues() {

    }

    public ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Interface for service update
     */
    @Override
    public void updateStatus(String result, String identifier) {

        // Back steps the pager one page back, and from page 0 it finishes the host activity, which
        // must be an Activity for the cast. For example, back on page 2 moves to page 1, and
        // because 1 < 2 it also sends "TabBottomFragment" with Position 2 and isTabHide false.
        // Back on page 1 moves to 0 and sends it as well.
        if (identifier.equals("onBackPressed")) {
            int currentPage = 0;

            if (viewPager != null) {
                currentPage = viewPager.getCurrentItem();
            }

            if (currentPage > 0) {
                currentPage--;
                viewPager.setCurrentItem(currentPage);

                if(currentPage < 2){
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("TabBottomFragment").putExtra("Position", 2).putExtra("isTabHide", false));
                }
            }
            else {
                if (activityListener != null) {
                    ((Activity) activityListener).finish();
                }
            }
        }
        else if (identifier.equals(getString(R.string.tab_text3))) {

            AppUtils.showToast(getActivity(), ""+result);
        }
        else if(identifier.equals(TAG_CATEGORY)){

            // Passes the raw result string on unchanged; the category page parses it.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(TAG_FRAGMENT_CATEGORY).putExtra(TAG_RESPONSE,result));
        }
        else if(identifier.equals(TAG_TEMPLATE)){

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(TAG_FRAGMENT_TEMPLATE).putExtra(TAG_RESPONSE,result));
        }
        else if(identifier.equals(TAG_FRIEND_RECORD)){

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(TAG_FRAGMENT_COMPLETE).putExtra(TAG_RESPONSE,result));
        }

    }

    @Override
    public void isChildFragmentVisible(boolean isVisible) {
        // previousPosition starts at -1 and becomes the current page on every call. For example,
        // with previous 0, current 2 and isVisible true, page 2 is resumed, page 0 is paused and
        // previousPosition becomes 2.
        int currentPos = viewPager.getCurrentItem();
        FragmentChildInterface currentFragment = (FragmentChildInterface)pagerAdapter.getMyFragment(currentPos);

        if(currentFragment!=null && isVisible) {
            currentFragment.onResumeChildFragment();
        }

        FragmentChildInterface previousFragment = (FragmentChildInterface)pagerAdapter.getMyFragment(previousPosition);

        // Pausing does not depend on isVisible. It happens only when the page changed since the
        // last call.
        if(previousFragment!=null && previousPosition != currentPos) {
            previousFragment.onPauseChildFragment();
        }

        previousPosition = currentPos;
    }

}

/*
 * Shows a static about screen inside a tabbed pager: onCreateView inflates the layout and keeps
 * its views and the preferences helper, and onViewCreated then sizes the title bar and both texts
 * from stored pixel values. It also tells the host activity when it becomes visible. The attach
 * state and the pager's visibility hint are combined so that the report comes from whichever of
 * setUserVisibleHint or onCreateView runs last.
 */
package com.solnenex.cidyaf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.listener.FragmentActivityInterface;
import com.solnenex.cidyaf.listener.FragmentInterface;
import com.solnenex.cidyaf.utils.PreferencesManager;

/**
 * About the app
 */
public class AboutFragment extends Fragment implements FragmentInterface {

    private FragmentActivityInterface activityListener;

    /**
     * Both flags are needed because the visibility hint can arrive before the fragment is attached
     * or before its view exists.
     */
    private boolean isAttach = false;
    private boolean isVisible = false;

    PreferencesManager myPref;
    LinearLayout titleBarLayout;
    TextView titleBarTextView, aboutTextView;

    public static AboutFragment newInstance(Bundle args) {
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Created here and read in onViewCreated, which runs after this method returns.
        myPref = new PreferencesManager(getActivity());

        titleBarLayout = (LinearLayout) view.findViewById(R.id.titleBarLayout);
        titleBarTextView = (TextView) view.findViewById(R.id.titleTextView);
        aboutTextView = (TextView) view.findViewById(R.id.aboutTextView);
        view.findViewById(R.id.backLayout).setVisibility(View.GONE);

        // Catches a visible hint that came in before the view existed.
        if (isAttach && isVisible) {
            activityListener.isFragmentVisible(true);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // FragmentActivityInterface; onDetach does not clear this reference.
        activityListener = (FragmentActivityInterface) getActivity();
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        if (isAttach && isVisibleToUser) {
            activityListener.isFragmentVisible(true);
        } else if (!isVisibleToUser && !isAttach && activityListener != null) {
            // Reached only once the fragment is detached, through the listener still kept from the
            // last attach; a false hint while attached sends nothing.
            activityListener.isFragmentVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBarTextView.setText(getString(R.string.tab_text1));

        // The stored value is used directly as the bar height in pixels.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleParams);

        int titleTextSize = myPref.getIntValue("titleTextSize");
        titleBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // The about text is nine tenths of the title size, e.g. 40 px gives 36 px.
        aboutTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (titleTextSize * 0.9));
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment() {
    }

    @Override
    public void updateStatus(String data, String tag) {
    }
}

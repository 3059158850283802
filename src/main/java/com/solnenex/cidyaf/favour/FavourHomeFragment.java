/*
 * Shows the swipe screen of the favour tab and turns a horizontal swipe on its bottom strip into a
 * local broadcast that asks for page 1. Views are sized from screen metrics and text sizes stored
 * in PreferencesManager, and the swipe label runs a Shimmer animation. onAttach takes the parent
 * fragment as a visibility listener. onCreateView and setUserVisibleHint then report visibility to
 * it, and onResumeChildFragment calls swipeOn on the host activity. The isAttach and isView flags
 * gate all three, so each acts only while the fragment is attached and has a view.
 */
package com.solnenex.cidyaf.favour;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnenex.cidyaf.R;
import com.solnenex.cidyaf.api.ApiService;
import com.solnenex.cidyaf.listener.FragmentChildActivityInterface;
import com.solnenex.cidyaf.listener.FragmentChildInterface;
import com.solnenex.cidyaf.tab.TabFavorActivity;
import com.solnenex.cidyaf.utils.AppUtils;
import com.solnenex.cidyaf.utils.PreferencesManager;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

/**
 * Display home screen -Swipe
 */

public class FavourHomeFragment extends Fragment implements FragmentChildInterface {

    LinearLayout swipeLayout, titleBarLayout;
    ImageView rightArrow1, rightArrow2;
    TextView titleBarTextView,appNameTextView1,appNameTextView2,appNameTextView3,appNameTextView4,appNameTextView5,appNameTextView6;
    ShimmerTextView swipeTextView;
    ApiService apiservice;
    PreferencesManager myPref;
    int width, height;
    Shimmer shimmer;
    WindowManager.LayoutParams params;
    private int oldX, newX;
    Rect outRect = new Rect();
    int location[] = new int[2];

    /**
     * Minimum horizontal travel, in pixels of the touched view's own coordinates, between finger
     * down and finger up for the gesture to count as a swipe.
     */
    private int MIN_SWIPE_DISTANCE = 100;

    private FragmentChildActivityInterface activityListener;
    /**
     * isAttach is set in onAttach and cleared in onDetach, and isView is set in onCreateView and
     * cleared in onDestroyView; the listener callbacks and swipeOn check these flags.
     */
    private boolean isAttach = false;
    private boolean isView = false;

    /**
     * The bundle becomes the fragment arguments so the system can rebuild the fragment with them.
     */
    public static FavourHomeFragment newInstance(Bundle bundle) {
        FavourHomeFragment fragment = new FavourHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favour_home, container, false);
        // myPref must exist before onViewCreated runs, because the layout helpers read screen size
        // and text sizes from it.
        myPref = new PreferencesManager(getActivity());
        initializeViews(view);
        isView = true;
        // If onAttach has already found a listener, the parent learns this child is visible as
        // soon as the view exists.
        if (isAttach && activityListener != null) {
            activityListener.isChildFragmentVisible(true);
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These params are never added to a window here; the touch listener only uses their x and
        // y, which start at 0, as the base for a running drag offset.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        titleBarTextView.setText(getString(R.string.fragment_title_favour));
        // Order matters: setTextSizes runs after setDynamicValues, so its size for the swipe label
        // replaces the fitted one.
        setDynamicValues();
        setTextSizes();
        toggleAnimation();
        swipeLayout.setOnTouchListener(new View.OnTouchListener() {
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
                        // Keeps parent containers from intercepting the rest of this gesture, so
                        // this listener receives the move and up events; it is released on up or
                        // cancel.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        newX = (int) event.getX();
                        // Only the distance counts, not the direction: down at x=50 and up at
                        // x=200 gives 150 > 100, so Position 1 is broadcast; up at x=120 gives 70,
                        // so nothing is sent. A cancelled gesture is tested the same way.
                        if (Math.abs(newX - oldX) > MIN_SWIPE_DISTANCE) {
                            // Receivers registered for the action "FavourHomeFragment" read the
                            // requested page from the "Position" extra.
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("FavourHomeFragment").putExtra("Position", 1));
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is the base taken at finger down plus the finger's raw screen
                        // movement since then, e.g. base 0 and a move from 300 to 340 gives x=40.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Stops a running shimmer; otherwise it makes a new Shimmer and starts it on the swipe label,
     * so calling it twice in a row switches the effect off.
     */
    public void toggleAnimation() {
        if (shimmer != null && shimmer.isAnimating())
            shimmer.cancel();
        else {
            shimmer = new Shimmer();
            shimmer.start(swipeTextView);
        }
    }

    private void initializeViews(View view) {
        titleBarLayout = (LinearLayout) view.findViewById(R.id.titleBarLayout);
        titleBarTextView = view.findViewById(R.id.titleTextView);
        swipeLayout = (LinearLayout) view.findViewById(R.id.swipeLayout);
        swipeTextView = (ShimmerTextView) view.findViewById(R.id.swipeTextView);
        rightArrow1 = (ImageView) view.findViewById(R.id.rightArrow1);
        rightArrow2 = (ImageView) view.findViewById(R.id.rightArrow2);
        appNameTextView1 = view.findViewById(R.id.appNameTextView1);
        appNameTextView2 = view.findViewById(R.id.appNameTextView2);
        appNameTextView3 = view.findViewById(R.id.appNameTextView3);
        appNameTextView4 = view.findViewById(R.id.appNameTextView4);
        appNameTextView5 = view.findViewById(R.id.appNameTextView5);
        appNameTextView6 = view.findViewById(R.id.appNameTextView6);
    }

    private void setDynamicValues() {
        // Every size below is a fraction of these stored values, so a stored 0 gives views of zero
        // size.
        width = myPref.getIntValue("ScreenWidth");
        height = myPref.getIntValue("ScreenHeight");
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, myPref.getIntValue("titleBarHeight"));
        titleBarLayout.setLayoutParams(titleBarParams);
        // For a height of 1920, the swipe strip is 213 px tall and pinned to the parent's bottom
        // with a 180 px bottom margin.
        int marginBottom = (int) (height * 0.094);
        int screenTitleNameHeight = (int) (height * 0.1111);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenTitleNameHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, marginBottom);
        swipeLayout.setLayoutParams(params);

        // For 1080x1920 the box is 584 wide and 299 high; adjustTextSize fits the label into it,
        // and the returned Paint's text size is applied in pixels.
        int arrowHeight = (int) (height * 0.156);
        int arrowWidth = (int) (width * 0.541);
        Paint swipePaint = AppUtils.adjustTextSize(swipeTextView, arrowWidth, arrowHeight);
        swipeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, swipePaint.getTextSize());

        // set image size
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, arrowHeight);
        rightArrow1.setLayoutParams(arrowParams);
        rightArrow2.setLayoutParams(arrowParams);

        // For a width of 1080 this gives 89 px of right padding, applied only to labels 1, 2, 3
        // and 5.
        int textMarginLeft = (int) (width * 0.083);
        appNameTextView1.setPadding(0, 0, textMarginLeft, 0);
        appNameTextView2.setPadding(0, 0, textMarginLeft, 0);
        appNameTextView3.setPadding(0, 0, textMarginLeft, 0);
        appNameTextView5.setPadding(0, 0, textMarginLeft, 0);


    }

    private void setTextSizes() {
        // All sizes are raw pixels taken from preferences; a title size of 40 gives app-name
        // labels of 140.
        int titleBarTextSize = myPref.getIntValue("titleTextSize");
        titleBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBarTextSize);
        int appNameTextSize = (int) (titleBarTextSize * 3.5);
        appNameTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);
        appNameTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);
        appNameTextView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);
        appNameTextView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);
        appNameTextView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);
        appNameTextView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);
        swipeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBarTextSize);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activityListener == null) {
            // The parent fragment must implement FragmentChildActivityInterface, or this cast
            // throws; a listener that is already set is kept.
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
        // Cancelling here lets toggleAnimation start a fresh Shimmer on the new label if the view
        // is created again.
        isView = false;
        if (shimmer != null) {
            shimmer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The listener hears true only while the fragment is attached, and false only after it has
        // detached while a listener is still held.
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
        // The host activity must be a TabFavorActivity; swipeOn runs only while the fragment is
        // attached and has a view.
        if (isAttach && isView) {
            ((TabFavorActivity) getActivity()).swipeOn();
        }
    }
}

/*
 * Lets a screen turn a ViewPager's paging gestures off and back on. While off, both touch handling
 * and interception return false, so the pager neither pages nor takes touches from its children.
 */
package com.solnenex.cidyaf.customclass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off while a page handles the touch itself
 */
public class CustomViewPager extends ViewPager {

    private boolean enabledSwipe = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledSwipe(boolean enabledSwipe) {
        this.enabledSwipe = enabledSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enabledSwipe && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves a drag with the child views instead of the pager taking it
        // over.
        return enabledSwipe && super.onInterceptTouchEvent(event);
    }
}

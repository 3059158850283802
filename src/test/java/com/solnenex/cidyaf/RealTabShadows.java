package com.solnenex.cidyaf;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep the tab indicators out of the TabWidget; these empty
 * shadows (named in robolectric.properties) put Android's real code back, as on a device.
 */
public class RealTabShadows {

    /**
     * Extends ShadowViewGroup so the rest of the view group stays shadowed. With no implementation
     * methods here, TabHost's own code runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

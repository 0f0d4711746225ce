package com.ralrarix.cus;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run in the host: Robolectric's default shadow hangs the tab indicators
 * on the TabHost itself, over the screen, instead of on the TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

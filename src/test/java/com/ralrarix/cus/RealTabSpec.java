package com.ralrarix.cus;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Android's own TabSpec, with the TabHost of {@link RealTabHost}. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

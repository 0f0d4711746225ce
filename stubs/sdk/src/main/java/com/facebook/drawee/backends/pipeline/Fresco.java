// Stand-in for Fresco's Fresco class: the native image pipeline can't load here, so there is
// nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}

// Stand-in for the Meiqia chat SDK's MQIntentBuilder: builds the intent of the chat screen, which
// here is the stand-in screen saying the chat service is not available.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQMessageFormActivity;

public class MQIntentBuilder {

    private final Context context;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        return new Intent(context, MQMessageFormActivity.class);
    }
}

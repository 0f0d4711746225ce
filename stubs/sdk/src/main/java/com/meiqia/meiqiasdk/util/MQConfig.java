// Stand-in for the Meiqia chat SDK's MQConfig. There is no chat service here, so init answers, on
// the main thread like the SDK, that it could not connect.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, "the chat service is not available here");
            }
        });
    }
}

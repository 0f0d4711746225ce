/*
 * Application subclass that, on process start, publishes itself through static fields and then
 * initializes the helper utilities, the payment SDK, the WeChat API and the customer-service SDK
 * in that order. Other code reaches the application through getInstance or applicationContext,
 * which stay null until onCreate has run. It also obtains a shared Volley request queue, which is
 * created on first use.
 */
package com.ralrarix.cus;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvetix.util.AppUtil;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.norlaro.apppaysdk.openapi.PFBAppPay;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BaseApplication extends Application {
    public static BaseApplication applicationInstance;
    /**
     * 自己
     */
    public static Context applicationContext;
    /**
     * 对外接口iwapi
     */
    public static IWXAPI mWxApi;
    public static String currActivity = "";

    private RequestQueue mRequestQueue;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();

        applicationContext = this;
        applicationInstance = this;
        // 初始化工具包
        AppUtil.init(applicationContext);
        //初始化支付

        PFBAppPay.init(applicationContext);

        //初始化微信
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The id is passed both when the API object is created and when it is registered; the two
        // must match.
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");


        // Initialization runs asynchronously, and both callbacks only log the outcome, so a
        // failure does not stop the app from starting.
        MQConfig.init(this, "YOUR_MEIQIA_APP_KEY", new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {
                //初始化成功 参数 clientId 美洽分配给每个用户的唯一 id,以后将根据此 id 来分配会话
                Log.d("----MQ----", "success");
            }

            @Override
            public void onFailure(int code, String message) {
                //初始化失败 code 表示失败错误码，message 表示出错原因
                Log.d("----MQ----", "failure");
            }
        });


    }

    /**
     * Returns the instance stored in onCreate, which is null before that runs.
     */
    public synchronized static BaseApplication getInstance() {
        return applicationInstance;
    }

    /**
     * @return The Volley Request queue, the queue will be created if it is null
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Finds this process's name by matching its pid against the running processes that
     * ActivityManager reports, and returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}

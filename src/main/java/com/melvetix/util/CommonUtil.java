package com.melvetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {

    /**
     * What Android reports instead of the Wi-Fi MAC since 6.0: no device id.
     */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Hides the soft keyboard of the view that has the focus.
     */
    public static void setHideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The app's versionCode as text, or defValue when the package info cannot be read. Every
     * request sends it as "v", so it is never null.
     */
    public static String getVersionCode(Context context, int defValue) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return String.valueOf(defValue);
        }
    }

    /**
     * The Wi-Fi MAC, else the Android id; "" when neither is known. Every request sends it as
     * "mac", so it is never null.
     */
    public static String getDeviceMacId(Context context) {
        String mac = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (SecurityException e) {
            mac = null;
        }
        if (StringUtil.isEmpty(mac) || UNKNOWN_MAC.equals(mac)) {
            mac = getAndroidId(context);
        }
        return mac;
    }

    /**
     * The IMEI when the app may read it, else the Android id; "" when neither is known.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
        }
        return deviceId;
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}

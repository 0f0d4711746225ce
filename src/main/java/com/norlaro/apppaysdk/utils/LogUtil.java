package com.norlaro.apppaysdk.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Logs at info level, tagged with the class's simple name.
     */
    public static void info(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }
}

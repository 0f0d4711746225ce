package com.melvetix.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    /**
     * Asks the user for one permission; the answer comes back in the activity's
     * onRequestPermissionsResult with requestCode. When the user has declined it before, the
     * request is made again only if askAgain is true.
     */
    public static void requestPermission(Activity activity, int requestCode, String permission, boolean askAgain) {
        if (!askAgain && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}

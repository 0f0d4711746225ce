// Stand-in for the AMap location SDK's AMapLocationClient. Instead of AMap's servers it reports
// Android's own last known location, with address fields from Android's Geocoder, or an error code
// when the device has none. Like the SDK it reports on the main thread, once every interval, until
// stopLocation().
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // the next report is due first, so that stopLocation() from the listener cancels it
            handler.postDelayed(this, option.interval);
            AMapLocation location = locate();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : option.locationMode.providers) {
                last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation("", AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        if (last == null) {
            return new AMapLocation("", AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
        AMapLocation location = new AMapLocation(last);
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.address = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                    location.province = text(a.getAdminArea());
                    location.city = text(a.getLocality());
                    location.district = text(a.getSubLocality());
                    location.street = text(a.getThoroughfare());
                    location.poiName = text(a.getFeatureName());
                }
            } catch (IOException e) {
                // no address service reachable: the fix goes out without address fields
            }
        }
        return location;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}

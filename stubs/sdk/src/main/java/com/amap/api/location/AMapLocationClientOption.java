// Stand-in for the AMap location SDK's AMapLocationClientOption: how and how often to locate.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Every source: satellites first, then the network, then fixes other apps asked for. */
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}

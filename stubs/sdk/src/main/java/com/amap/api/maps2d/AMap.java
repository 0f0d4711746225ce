// Stand-in for the AMap 2D map SDK's AMap (the map's controller). The map draws nothing here; turning
// the "my location" layer on or off activates or deactivates the location source, as the SDK does.
package com.amap.api.maps2d;

import android.location.Location;

public class AMap {

    private LocationSource locationSource;

    private final LocationSource.OnLocationChangedListener myLocationLayer = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            // a blank map has no location dot to move
        }
    };

    AMap() {
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(myLocationLayer);
        } else {
            locationSource.deactivate();
        }
    }
}

// Stand-in for the AMap location SDK's AMapLocation: an Android Location with an error code and
// address fields ("" when unknown, as in the SDK).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** No location could be had. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;
    /** The app may not read the location. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    int errorCode;
    String address = "";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String poiName = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getPoiName() {
        return poiName;
    }
}

package com.ralrarix.cus;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoding service for the host: answers every Geocoder of the process with the places
 * that the test or the start gives (Robolectric's own shadow answers only the instance it was given).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static final List<Address> places = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return getFromLocation(0, 0, maxResults);
    }
}

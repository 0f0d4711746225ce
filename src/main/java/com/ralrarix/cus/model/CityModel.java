/*
 * Holds a city's id and display name and makes them Parcelable, so a chosen city can pass through
 * an Intent or Bundle. writeToParcel writes id and then cityName, and the Parcel constructor reads
 * them back in that order.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * City of the CityList wheel. id is sent as the city of an address and to ask for its
 * districts.
 */
public class CityModel implements Parcelable {

    private String id;
    private String cityName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public CityModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.cityName);
    }

    /**
     * Reads id before cityName, mirroring writeToParcel; swapping either order would put each
     * value into the other's field.
     */
    protected CityModel(Parcel in) {
        this.id = in.readString();
        this.cityName = in.readString();
    }

    public static final Parcelable.Creator<CityModel> CREATOR = new Parcelable.Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel source) {
            return new CityModel(source);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

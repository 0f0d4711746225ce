/*
 * Holds one saved store as text fields plus a local check flag, and lets it travel between Android
 * components as a Parcelable. writeToParcel flattens the seven fields into the parcel, the
 * protected Parcel constructor reads them back in that same sequence, and CREATOR is how the
 * platform rebuilds an instance or allocates an array. The getters and setters do no checking, so
 * every string field can be null, and a null string comes back from the parcel as null.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store in "my stores" (StoreList). Its coordinates become the user's location when it is
 * tapped. isSelected is local: the row's check mark in edit mode.
 */
public class MyCollectionShopsModel implements Parcelable {

    private String id;
    private String showName;
    private String detailAddress;
    private String bhTimes;
    /**
     * Coordinates are kept as text; nothing here checks that they parse as numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * The flag is written into the parcel as well, so a row's check state survives being passed in
     * an Intent or Bundle.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getBhTimes() {
        return bhTimes;
    }

    public void setBhTimes(String bhTimes) {
        this.bhTimes = bhTimes;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public MyCollectionShopsModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.showName);
        dest.writeString(this.detailAddress);
        dest.writeString(this.bhTimes);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        // The flag is stored as one byte, 1 or 0; the constructor's readByte() != 0 turns any
        // nonzero byte back into true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected MyCollectionShopsModel(Parcel in) {
        this.id = in.readString();
        this.showName = in.readString();
        this.detailAddress = in.readString();
        this.bhTimes = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * The platform finds this field by its exact name CREATOR when it unparcels the class, so it
     * must stay public, static and named so.
     */
    public static final Parcelable.Creator<MyCollectionShopsModel> CREATOR = new Parcelable.Creator<MyCollectionShopsModel>() {
        @Override
        public MyCollectionShopsModel createFromParcel(Parcel source) {
            return new MyCollectionShopsModel(source);
        }

        @Override
        public MyCollectionShopsModel[] newArray(int size) {
            return new MyCollectionShopsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

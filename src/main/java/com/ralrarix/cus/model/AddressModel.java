/*
 * Holds one delivery address as eleven plain string fields and carries it between screens as a
 * Parcel. writeToParcel and the Parcel constructor move the same strings in the same order, and
 * CREATOR links that constructor into Android's unparceling. Nothing is checked or converted, so
 * any field may be null, including the coordinates, which are kept as text.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delivery address (AddressList, the address of an order detail, and the default address that
 * AddressUtil keeps as JSON). The order detail names the phone contactPhone, the address list
 * names it phone, so both are kept. gender is "M" or "F".
 */
public class AddressModel implements Parcelable {

    private String id;
    private String contactPerson;
    private String phone;
    private String contactPhone;
    private String mapArea;
    private String detailAddress;
    private String cityName;
    private String districtName;
    private String gender;
    /**
     * The coordinates are text; the setters store any string unparsed, and a null stays null.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getMapArea() {
        return mapArea;
    }

    public void setMapArea(String mapArea) {
        this.mapArea = mapArea;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    /**
     * The no-argument constructor leaves every field null until the setters fill it.
     */
    public AddressModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order. The order preview sends id, so it must survive the Intent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.contactPerson);
        // Both phone and contactPhone travel, so whichever one the source filled survives.
        dest.writeString(this.phone);
        dest.writeString(this.contactPhone);
        dest.writeString(this.mapArea);
        dest.writeString(this.detailAddress);
        dest.writeString(this.cityName);
        dest.writeString(this.districtName);
        dest.writeString(this.gender);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    /**
     * Reads back the same eleven strings. A new field has to go at the matching position in both
     * methods, or every later field shifts by one.
     */
    protected AddressModel(Parcel in) {
        this.id = in.readString();
        this.contactPerson = in.readString();
        this.phone = in.readString();
        this.contactPhone = in.readString();
        this.mapArea = in.readString();
        this.detailAddress = in.readString();
        this.cityName = in.readString();
        this.districtName = in.readString();
        this.gender = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the model, for example
     * from an Intent extra.
     */
    public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel source) {
            return new AddressModel(source);
        }

        @Override
        public AddressModel[] newArray(int size) {
            // Used when an array of addresses is unparceled; the slots start null and are filled
            // by createFromParcel.
            return new AddressModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }
}

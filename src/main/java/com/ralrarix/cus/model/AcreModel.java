/*
 * Holds one district name and carries it between Android components as a Parcelable: writeToParcel
 * writes the name and the Parcel constructor reads it back, which the public CREATOR field lets
 * the platform call.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * District ("acre") of a city, from ArceList.
 */
public class AcreModel implements Parcelable {

    private String districtName;

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public AcreModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.districtName);
    }

    protected AcreModel(Parcel in) {
        this.districtName = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR, so renaming it breaks
     * unparcelling.
     */
    public static final Parcelable.Creator<AcreModel> CREATOR = new Parcelable.Creator<AcreModel>() {
        @Override
        public AcreModel createFromParcel(Parcel source) {
            return new AcreModel(source);
        }

        @Override
        public AcreModel[] newArray(int size) {
            return new AcreModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

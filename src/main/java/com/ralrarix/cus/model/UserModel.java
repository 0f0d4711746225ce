/*
 * Holds the logged-in user's id and carries it through a Parcel, so a UserModel can travel between
 * Android components; the CREATOR rebuilds it through the Parcel constructor.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user (Logon). userId is saved as customer_u_id and sent as u.
 */
public class UserModel implements Parcelable {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read fields in this same order, so a field added here needs
        // a matching read there.
        dest.writeString(this.userId);
    }

    protected UserModel(Parcel in) {
        this.userId = in.readString();
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }
}

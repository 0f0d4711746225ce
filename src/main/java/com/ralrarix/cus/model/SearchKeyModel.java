/*
 * Holds a single search string and lets it travel between Android components as a Parcelable,
 * written and read back as one string.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchKeyModel implements Parcelable {

    private String searchKey;

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read back exactly what is written here, so a new field has
        // to be added to both in the same position.
        dest.writeString(this.searchKey);
    }

    public SearchKeyModel() {
    }

    protected SearchKeyModel(Parcel in) {
        // A null searchKey survives the round trip because Parcel strings may be null.
        this.searchKey = in.readString();
    }

    public static final Parcelable.Creator<SearchKeyModel> CREATOR = new Parcelable.Creator<SearchKeyModel>() {
        @Override
        public SearchKeyModel createFromParcel(Parcel source) {
            return new SearchKeyModel(source);
        }

        @Override
        public SearchKeyModel[] newArray(int size) {
            return new SearchKeyModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds one place candidate, its two text lines, its coordinates and a selection flag, and passes
 * it between components as a Parcelable. Unlike the saved-store model, the coordinates are
 * doubles, so they are written with writeDouble and come back as the same values with no text
 * parsing. Fields never set stay null for the strings, 0.0 for the coordinates and false for the
 * flag.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place offered by SelectLocationMap: its name (title), its address line (snippet) and where
 * it is. isSelected marks the tapped row.
 */
public class SelectLocationModel implements Parcelable {

    private String title;
    private String snippet;
    /**
     * Both coordinates default to 0.0 when never set.
     */
    private double latitude;
    private double longitude;
    /**
     * Written into the parcel, so the tapped row stays marked after the list is passed on.
     */
    private boolean isSelected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public SelectLocationModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.snippet);
        // readDouble at the same position returns the bit-for-bit value written here.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected SelectLocationModel(Parcel in) {
        this.title = in.readString();
        this.snippet = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        // Read last to match the single flag byte written last.
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SelectLocationModel> CREATOR = new Parcelable.Creator<SelectLocationModel>() {
        @Override
        public SelectLocationModel createFromParcel(Parcel source) {
            return new SelectLocationModel(source);
        }

        @Override
        public SelectLocationModel[] newArray(int size) {
            return new SelectLocationModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

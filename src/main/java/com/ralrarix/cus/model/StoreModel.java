/*
 * Carries one store's fields as plain strings with getters and setters: id, showName, the three bh
 * strings, detailAddress and two distance values, plus the hasCollected flag. The public
 * no-argument constructor and setters let fastjson fill it from server JSON, as StoreParser does.
 * It also flattens itself into an Android Parcel so it can be passed between screens. The Parcel
 * writer and the Parcel constructor form a pair that must keep the same field order.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreModel implements Parcelable {

    /**
     * hasCollected : 是否已收藏
     */

    private String id;
    private String showName;
    private String bhOpen;
    private String bhClose;
    private String bhTimes;
    private String detailAddress;
    private String distance;
    private String distanceKm;
    /**
     * Kept as a primitive, so it stays false until a value is set or parsed.
     */
    private boolean hasCollected;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getBhOpen() {
        return bhOpen;
    }

    public void setBhOpen(String bhOpen) {
        this.bhOpen = bhOpen;
    }

    public String getBhClose() {
        return bhClose;
    }

    public void setBhClose(String bhClose) {
        this.bhClose = bhClose;
    }

    public String getBhTimes() {
        return bhTimes;
    }

    public void setBhTimes(String bhTimes) {
        this.bhTimes = bhTimes;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHasCollected() {
        return hasCollected;
    }

    public void setHasCollected(boolean hasCollected) {
        this.hasCollected = hasCollected;
    }

    public StoreModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written with no field names, and the Parcel constructor reads them back by
        // position. Reordering, adding or removing a field here without the same change there
        // shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.showName);
        dest.writeString(this.bhOpen);
        dest.writeString(this.bhClose);
        dest.writeString(this.bhTimes);
        dest.writeString(this.detailAddress);
        dest.writeString(this.distance);
        dest.writeString(this.distanceKm);
        // The flag is encoded as one byte, 1 for true and 0 for false, which the readByte check in
        // the Parcel constructor turns back into a boolean.
        dest.writeByte(this.hasCollected ? (byte) 1 : (byte) 0);
    }

    protected StoreModel(Parcel in) {
        this.id = in.readString();
        this.showName = in.readString();
        this.bhOpen = in.readString();
        this.bhClose = in.readString();
        this.bhTimes = in.readString();
        this.detailAddress = in.readString();
        this.distance = in.readString();
        this.distanceKm = in.readString();
        // Any non-zero byte counts as true, so the 1 or 0 written by writeToParcel comes back
        // unchanged.
        this.hasCollected = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild StoreModel objects from a Parcel, and
     * newArray supplies typed arrays for lists of them.
     */
    public static final Parcelable.Creator<StoreModel> CREATOR = new Parcelable.Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel source) {
            return new StoreModel(source);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are flattened into the Parcel.
        return 0;
    }
}

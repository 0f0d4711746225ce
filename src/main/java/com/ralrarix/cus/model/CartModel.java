package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cart entry: a product id and how many of it are in the cart. CartUtil keeps the list
 * as JSON under "CARD_MODEL_CACHE_LIST", e.g. [{"id":"12","selectNum":2}].
 */
public class CartModel implements Parcelable {

    private String id;
    private int selectNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public CartModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.selectNum);
    }

    protected CartModel(Parcel in) {
        this.id = in.readString();
        this.selectNum = in.readInt();
    }

    public static final Parcelable.Creator<CartModel> CREATOR = new Parcelable.Creator<CartModel>() {
        @Override
        public CartModel createFromParcel(Parcel source) {
            return new CartModel(source);
        }

        @Override
        public CartModel[] newArray(int size) {
            return new CartModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

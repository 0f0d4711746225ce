/*
 * Holds one product line of a cart check or order as three strings and makes it Parcelable.
 * writeToParcel and the Parcel constructor move the fields in one fixed order, productId then
 * quantity then unitPrice, and CREATOR rebuilds instances from that stream.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the items parameter that CartCheck and OrderCreate send, e.g.
 * {"productId":"12","quantity":"2","unitPrice":"3.50"}. unitPrice is only set for OrderCreate;
 * fastjson leaves a null out.
 */
public class CartCheckModel implements Parcelable {

    private String productId;
    private String quantity;
    private String unitPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public CartCheckModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; a null unitPrice is written as a null
        // string and comes back as null.
        dest.writeString(this.productId);
        dest.writeString(this.quantity);
        dest.writeString(this.unitPrice);
    }

    /**
     * Reads in the same order as writeToParcel, so a new field has to be added at the same
     * position in both.
     */
    protected CartCheckModel(Parcel in) {
        this.productId = in.readString();
        this.quantity = in.readString();
        this.unitPrice = in.readString();
    }

    public static final Parcelable.Creator<CartCheckModel> CREATOR = new Parcelable.Creator<CartCheckModel>() {
        @Override
        public CartCheckModel createFromParcel(Parcel source) {
            return new CartCheckModel(source);
        }

        @Override
        public CartCheckModel[] newArray(int size) {
            return new CartCheckModel[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Carries one order-list row, with its product lines nested, between components as a Parcelable.
 * status and remainingTime are kept as strings, so any check against a status code is a string
 * comparison and any countdown has to parse the seconds first. The constructor reads the eight
 * fields in the same sequence writeToParcel writes them, including the single int. The products
 * are rebuilt through ProductModel.CREATOR.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One row of OrderList. status is a code string ("-2" cancelled, "1" awaiting payment, "4"
 * delivering, "10" completed); remainingTime is the seconds left to pay.
 */
public class OrderModel implements Parcelable {

    private String id;
    private String createDate;
    private String status;
    private String statusDesc;
    /**
     * The only numeric field here; it is 0 until set.
     */
    private int totalQuantity;
    private String totalAmount;
    /**
     * Seconds as text, for example "900" for fifteen minutes; nothing here converts it.
     */
    private String remainingTime;
    private ArrayList<ProductModel> products;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductModel> products) {
        this.products = products;
    }

    public OrderModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.createDate);
        dest.writeString(this.status);
        dest.writeString(this.statusDesc);
        // The int sits between strings; reading it at this point with anything but readInt would
        // push every later field out of position.
        dest.writeInt(this.totalQuantity);
        dest.writeString(this.totalAmount);
        dest.writeString(this.remainingTime);
        // A null list comes back as null and an empty one as an empty list, since writeTypedList
        // records -1 or 0 as the count.
        dest.writeTypedList(this.products);
    }

    protected OrderModel(Parcel in) {
        this.id = in.readString();
        this.createDate = in.readString();
        this.status = in.readString();
        this.statusDesc = in.readString();
        this.totalQuantity = in.readInt();
        this.totalAmount = in.readString();
        this.remainingTime = in.readString();
        // Needs ProductModel.CREATOR because the typed list stores no class names.
        this.products = in.createTypedArrayList(ProductModel.CREATOR);
    }

    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

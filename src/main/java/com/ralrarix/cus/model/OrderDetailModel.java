/*
 * Moves one order's header fields, its address and its product lines between screens as a single
 * Parcelable. The strings go first, then the address through its own Parcelable code, then each
 * product through ProductModel.CREATOR. A change to the parcel layout of either nested class
 * therefore changes this parcel too. The constructor must read the eight fields back in exactly
 * the write sequence.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One order (orderDetail). The address and the product list are handed to the order preview
 * in an Intent when an unpaid order is paid again, so products is an ArrayList.
 */
public class OrderDetailModel implements Parcelable {

    private String id;
    private String number;
    private String takenCode;
    private String createDate;
    private String remark;
    private String totalAmount;
    private AddressModel address;
    /**
     * An ArrayList rather than a List, matching what createTypedArrayList returns on the read
     * side.
     */
    private ArrayList<ProductModel> products;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTakenCode() {
        return takenCode;
    }

    public void setTakenCode(String takenCode) {
        this.takenCode = takenCode;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public AddressModel getAddress() {
        return address;
    }

    public void setAddress(AddressModel address) {
        this.address = address;
    }

    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductModel> products) {
        this.products = products;
    }

    public OrderDetailModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.number);
        dest.writeString(this.takenCode);
        dest.writeString(this.createDate);
        dest.writeString(this.remark);
        dest.writeString(this.totalAmount);
        // writeParcelable records the address's class name before its fields, or a null marker
        // when address is null, which is why the read side supplies a class loader that can find
        // AddressModel.
        dest.writeParcelable(this.address, flags);
        // writeTypedList writes the element count and then each product; a null list is written as
        // -1 and read back as null, an empty one as 0 and read back as an empty ArrayList.
        dest.writeTypedList(this.products);
    }

    protected OrderDetailModel(Parcel in) {
        this.id = in.readString();
        this.number = in.readString();
        this.takenCode = in.readString();
        this.createDate = in.readString();
        this.remark = in.readString();
        this.totalAmount = in.readString();
        this.address = in.readParcelable(AddressModel.class.getClassLoader());
        // No class name is stored per element, so every product comes back as a plain ProductModel
        // built by its CREATOR.
        this.products = in.createTypedArrayList(ProductModel.CREATOR);
    }

    public static final Parcelable.Creator<OrderDetailModel> CREATOR = new Parcelable.Creator<OrderDetailModel>() {
        @Override
        public OrderDetailModel createFromParcel(Parcel source) {
            return new OrderDetailModel(source);
        }

        @Override
        public OrderDetailModel[] newArray(int size) {
            return new OrderDetailModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds a product category, either as an id and name or as a home section with cid, cname and its
 * products, together with a local highlight flag, and passes it around as a Parcelable. The
 * product list is written inside this parcel in ProductModel's own format, so this parcel grows
 * with every nested product. The selection byte comes after the list.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Product category. CategoryList and HotSearch fill id and name; a ProductHomeList section
 * fills cid, cname and its products. isSelected is local: the highlighted tab.
 */
public class ProductTypeModel implements Parcelable {

    private String id;
    private String name;
    private String cid;
    private String cname;
    /**
     * Stays null unless set; a null list is written with count -1 and read back as null.
     */
    private ArrayList<ProductModel> products;
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductModel> products) {
        this.products = products;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ProductTypeModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cid);
        dest.writeString(this.cname);
        // The list has variable length, so the byte after it can only be found by reading the list
        // first, at this same point.
        dest.writeTypedList(this.products);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected ProductTypeModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cid = in.readString();
        this.cname = in.readString();
        this.products = in.createTypedArrayList(ProductModel.CREATOR);
        // Read last, after the whole product list, to match its position in writeToParcel.
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ProductTypeModel> CREATOR = new Parcelable.Creator<ProductTypeModel>() {
        @Override
        public ProductTypeModel createFromParcel(Parcel source) {
            return new ProductTypeModel(source);
        }

        @Override
        public ProductTypeModel[] newArray(int size) {
            return new ProductTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

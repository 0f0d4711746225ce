/*
 * Holds one banner slide as eight strings, an int stock count and three flags, and carries it
 * between screens as a Parcel. writeToParcel and the Parcel constructor move the twelve fields in
 * one fixed sequence of string, int and byte writes, and CREATOR hands that constructor to
 * Android. The getters and setters only store and return values, with no checks.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home banner slide (AdvertisementList). A banner promotes one product: its fields are
 * copied into a ProductModel when the slide is tapped, and adveimg is the slide image.
 * id must hold a number, because the slide bundle stores it as an int.
 */
public class BannerModel implements Parcelable {

    private String id;
    private String name;
    private String actualPrice;
    private String originalPrice;
    private String specification;
    /**
     * Starts at 0 and stays 0 when never set; it is parcelled as an int in the sixth slot.
     */
    private int stockOnHand;
    /**
     * The three flags default to false. Their setters carry an Is prefix that their getters lack.
     */
    private boolean isCanBuy;
    private boolean isBogo;
    private boolean isChoice;
    private String imgUrl;
    private String productDetail;
    private String adveimg;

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

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public int getStockOnHand() {
        return stockOnHand;
    }

    public void setStockOnHand(int stockOnHand) {
        this.stockOnHand = stockOnHand;
    }

    public boolean isCanBuy() {
        return isCanBuy;
    }

    public void setIsCanBuy(boolean isCanBuy) {
        this.isCanBuy = isCanBuy;
    }

    public boolean isBogo() {
        return isBogo;
    }

    public void setIsBogo(boolean isBogo) {
        this.isBogo = isBogo;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setIsChoice(boolean isChoice) {
        this.isChoice = isChoice;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public String getAdveimg() {
        return adveimg;
    }

    public void setAdveimg(String adveimg) {
        this.adveimg = adveimg;
    }

    public BannerModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.actualPrice);
        dest.writeString(this.originalPrice);
        dest.writeString(this.specification);
        // The int sits between the specification and the flags, so the reader has to call readInt
        // at the same point or every later value is misread.
        dest.writeInt(this.stockOnHand);
        // Each flag becomes one byte: 1 for true and 0 for false.
        dest.writeByte(this.isCanBuy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBogo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChoice ? (byte) 1 : (byte) 0);
        dest.writeString(this.imgUrl);
        dest.writeString(this.productDetail);
        dest.writeString(this.adveimg);
    }

    /**
     * Reads five strings, an int, three bytes and three strings, in exactly the order they were
     * written.
     */
    protected BannerModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.actualPrice = in.readString();
        this.originalPrice = in.readString();
        this.specification = in.readString();
        this.stockOnHand = in.readInt();
        // Any non-zero byte reads as true, so a written 1 comes back true and a 0 comes back
        // false.
        this.isCanBuy = in.readByte() != 0;
        this.isBogo = in.readByte() != 0;
        this.isChoice = in.readByte() != 0;
        this.imgUrl = in.readString();
        this.productDetail = in.readString();
        this.adveimg = in.readString();
    }

    /**
     * Android finds this public static CREATOR field to rebuild slides, for example from a Bundle.
     */
    public static final Parcelable.Creator<BannerModel> CREATOR = new Parcelable.Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel source) {
            return new BannerModel(source);
        }

        @Override
        public BannerModel[] newArray(int size) {
            // The array slots start null and are filled by createFromParcel.
            return new BannerModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}

/*
 * Describes one product for shop listings, cart checks and order lines, and lets it travel inside
 * Intents as a Parcelable that OrderModel, OrderDetailModel and ProductTypeModel also nest through
 * CREATOR. Prices and the order quantity are strings, while stockOnHand and selectNum are ints and
 * the five flags are booleans written as single bytes. The sequence in writeToParcel and the
 * Parcel constructor is the format all of those nested lists use. A field added here has to be
 * written and read at the same position on both sides.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product, as listed by the shop (ProductSearch, home sections), checked against the cart
 * (CartCheck) or shown in an order. selectNum is the local cart count: it never comes from JSON,
 * but it travels in the parcel, because the cart hands its list to the order preview in an Intent.
 */
public class ProductModel implements Parcelable {

    /**
     * isBogo : 买一送一
     * isChoice : 精选
     * isCanBuy : 是否可购买
     * hasStock / ofStore : 购物车校验时是否有货、是否本店商品
     * quantity : 订单中的数量
     * productDetail : 商品详情页地址
     */

    private String id;
    private String name;
    private String imgUrl;
    private String specification;
    /**
     * Both prices are kept as text; nothing here compares, parses or formats them.
     */
    private String actualPrice;
    private String originalPrice;
    private boolean isBogo;
    private boolean isChoice;
    private boolean isCanBuy;
    /**
     * stockOnHand is a count and hasStock a flag; both are stored as given, and nothing here
     * derives one from the other.
     */
    private int stockOnHand;
    private boolean hasStock;
    private boolean ofStore;
    /**
     * An int, while the order's quantity below is a string, so moving a count from one to the
     * other needs a parse or a conversion.
     */
    private int selectNum;
    /**
     * quantity keeps the order count as text; selectNum is separate and unaffected by it.
     */
    private String quantity;
    private String productDetail;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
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

    public boolean isCanBuy() {
        return isCanBuy;
    }

    public void setIsCanBuy(boolean isCanBuy) {
        this.isCanBuy = isCanBuy;
    }

    public int getStockOnHand() {
        return stockOnHand;
    }

    public void setStockOnHand(int stockOnHand) {
        this.stockOnHand = stockOnHand;
    }

    public boolean isHasStock() {
        return hasStock;
    }

    public void setHasStock(boolean hasStock) {
        this.hasStock = hasStock;
    }

    public boolean isOfStore() {
        return ofStore;
    }

    public void setOfStore(boolean ofStore) {
        this.ofStore = ofStore;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public ProductModel() {
    }

    /**
     * This write order is the parcel format; the Parcel constructor reads the fields back in the
     * same order. selectNum must stay in it, or the order preview receives zero quantities.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imgUrl);
        dest.writeString(this.specification);
        dest.writeString(this.actualPrice);
        dest.writeString(this.originalPrice);
        // The five booleans and two ints are interleaved with the strings, so the read side has to
        // call readByte and readInt at exactly these positions. Otherwise stockOnHand, for one,
        // would be taken from the wrong slot and every later field would shift.
        dest.writeByte(this.isBogo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCanBuy ? (byte) 1 : (byte) 0);
        dest.writeInt(this.stockOnHand);
        dest.writeByte(this.hasStock ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ofStore ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectNum);
        dest.writeString(this.quantity);
        dest.writeString(this.productDetail);
    }

    /**
     * Rebuilds a product field by field; it is reached through CREATOR, including when the other
     * models call createTypedArrayList on their product lists.
     */
    protected ProductModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.imgUrl = in.readString();
        this.specification = in.readString();
        this.actualPrice = in.readString();
        this.originalPrice = in.readString();
        this.isBogo = in.readByte() != 0;
        this.isChoice = in.readByte() != 0;
        this.isCanBuy = in.readByte() != 0;
        this.stockOnHand = in.readInt();
        this.hasStock = in.readByte() != 0;
        this.ofStore = in.readByte() != 0;
        this.selectNum = in.readInt();
        this.quantity = in.readString();
        this.productDetail = in.readString();
    }

    /**
     * The models that hold product lists pass this to createTypedArrayList by name, so it has to
     * stay public and static.
     */
    public static final Parcelable.Creator<ProductModel> CREATOR = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }
}

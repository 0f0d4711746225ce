/*
 * Carries an order id, a pay type string and a PayModel request between Android components as a
 * Parcelable. CREATOR builds each instance through the protected Parcel constructor, which reads
 * the fields back in the order that writeToParcel wrote them.
 */
package com.ralrarix.cus.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCreateCallbackModel implements Parcelable {
    private String orderId;

    private String payType;

    private PayModel request;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public PayModel getRequest() {
        return request;
    }

    public void setRequest(PayModel request) {
        this.request = request;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.payType);
        dest.writeParcelable(this.request, flags);
    }

    public OrderCreateCallbackModel() {
    }

    /**
     * Reads must follow the write order in writeToParcel (orderId, payType, request). Both strings
     * are read the same way, so swapping those two reads would silently swap the values rather
     * than fail.
     */
    protected OrderCreateCallbackModel(Parcel in) {
        this.orderId = in.readString();
        this.payType = in.readString();
        // PayModel's class loader is passed so the nested Parcelable's class can be resolved while
        // unparcelling.
        this.request = in.readParcelable(PayModel.class.getClassLoader());
    }

    public static final Creator<OrderCreateCallbackModel> CREATOR = new Creator<OrderCreateCallbackModel>() {
        @Override
        public OrderCreateCallbackModel createFromParcel(Parcel source) {
            return new OrderCreateCallbackModel(source);
        }

        @Override
        public OrderCreateCallbackModel[] newArray(int size) {
            return new OrderCreateCallbackModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

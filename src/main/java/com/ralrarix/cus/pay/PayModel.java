/*
 * Holds the payment parameters returned for one order as nineteen plain strings and passes them
 * between components as a Parcelable. Nothing here validates, converts or signs a value: the
 * setters store what they are given and the getters return it unchanged, so whatever sign value
 * arrives is handed on as received. writeToParcel and the Parcel constructor move all nineteen
 * fields in one fixed sequence, the WeChat group first and the Alipay group after it.
 */
package com.ralrarix.cus.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The payment request that OrderCreate and OrderRepurchase answer with (the request of
 * OrderCreateCallbackModel). For WeChat (payType "1") appid ... sign fill the PayReq; package_w
 * is its package value ("package" is a Java keyword). For Alipay (payType "2") OrderPreActivity
 * builds the order string from inputCharset ... signType; sign serves both.
 */
public class PayModel implements Parcelable {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String package_w;
    private String noncestr;
    /**
     * A string, not a number; nothing here converts or checks it.
     */
    private String timestamp;
    /**
     * In the parcel it sits between the two groups, after timestamp and before inputCharset.
     */
    private String sign;
    private String inputCharset;
    private String body;
    private String itBPay;
    private String notify_url;
    private String out_trade_no;
    private String partner;
    private String paymentType;
    private String sellerId;
    private String service;
    private String subject;
    /**
     * The amount is kept as text; nothing here parses it or changes its unit.
     */
    private String total_fee;
    private String signType;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackage_w() {
        return package_w;
    }

    public void setPackage_w(String package_w) {
        this.package_w = package_w;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getInputCharset() {
        return inputCharset;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getItBPay() {
        return itBPay;
    }

    public void setItBPay(String itBPay) {
        this.itBPay = itBPay;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public PayModel() {
    }

    /**
     * Fields are written in this order, and the Parcel constructor must read them back in
     * exactly the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nineteen writeString calls and nineteen readString calls must line up one to one.
        // Because every field is a string, a swapped pair would not fail but would silently place
        // one value in the other field.
        dest.writeString(this.appid);
        dest.writeString(this.partnerid);
        dest.writeString(this.prepayid);
        dest.writeString(this.package_w);
        dest.writeString(this.noncestr);
        dest.writeString(this.timestamp);
        dest.writeString(this.sign);
        dest.writeString(this.inputCharset);
        dest.writeString(this.body);
        dest.writeString(this.itBPay);
        dest.writeString(this.notify_url);
        dest.writeString(this.out_trade_no);
        dest.writeString(this.partner);
        dest.writeString(this.paymentType);
        dest.writeString(this.sellerId);
        dest.writeString(this.service);
        dest.writeString(this.subject);
        dest.writeString(this.total_fee);
        // A field added to the class needs a write here and a read at the same position in the
        // constructor.
        dest.writeString(this.signType);
    }

    /**
     * Rebuilds the request through CREATOR; a null string written for any field is read back as
     * null.
     */
    protected PayModel(Parcel in) {
        this.appid = in.readString();
        this.partnerid = in.readString();
        this.prepayid = in.readString();
        this.package_w = in.readString();
        this.noncestr = in.readString();
        this.timestamp = in.readString();
        this.sign = in.readString();
        this.inputCharset = in.readString();
        this.body = in.readString();
        this.itBPay = in.readString();
        this.notify_url = in.readString();
        this.out_trade_no = in.readString();
        this.partner = in.readString();
        this.paymentType = in.readString();
        this.sellerId = in.readString();
        this.service = in.readString();
        this.subject = in.readString();
        this.total_fee = in.readString();
        this.signType = in.readString();
    }

    /**
     * The platform looks this up by the exact name CREATOR to unparcel a PayModel, so it has to
     * stay public and static.
     */
    public static final Parcelable.Creator<PayModel> CREATOR = new Parcelable.Creator<PayModel>() {
        @Override
        public PayModel createFromParcel(Parcel source) {
            return new PayModel(source);
        }

        @Override
        public PayModel[] newArray(int size) {
            return new PayModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: no file descriptors are written into the parcel.
        return 0;
    }
}

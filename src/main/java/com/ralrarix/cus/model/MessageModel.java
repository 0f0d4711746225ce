/*
 * Holds a message's title, body, type and read flag as strings and makes them Parcelable.
 * writeToParcel writes the four fields in the order title, message, type, isRead, and the Parcel
 * constructor reads them in the same order. CREATOR lets the platform build single instances and
 * arrays from a parcel.
 */
package com.ralrarix.cus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User or system message (MessageList). type is "1" (user) or "2" (system) and isRead is
 * "true" or "false"; both are strings, as MineFm compares and hands them on.
 */
public class MessageModel implements Parcelable {

    private String title;
    private String message;
    private String type;
    private String isRead;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public MessageModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel's format, so the constructor below must read the fields in
        // exactly this order; null strings survive the trip as null.
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.type);
        dest.writeString(this.isRead);
    }

    protected MessageModel(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.type = in.readString();
        this.isRead = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild messages from a parcel.
     */
    public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel source) {
            return new MessageModel(source);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds a list's paging state, the current page number and whether more pages exist, and can
 * travel in a Parcel. writeToParcel writes curPage as an int and then hasMore as a single byte.
 * The Parcel constructor reads them back in that same order, so the two must stay aligned when
 * fields are added.
 */
package com.melvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaginationModel implements Parcelable {

    private int curPage;
    private boolean hasMore;

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.curPage);
        // Written as 1 or 0. On reading, any non-zero byte becomes true.
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
    }

    public PaginationModel() {
    }

    protected PaginationModel(Parcel in) {
        this.curPage = in.readInt();
        this.hasMore = in.readByte() != 0;
    }

    public static final Creator<PaginationModel> CREATOR = new Creator<PaginationModel>() {
        @Override
        public PaginationModel createFromParcel(Parcel source) {
            return new PaginationModel(source);
        }

        @Override
        public PaginationModel[] newArray(int size) {
            return new PaginationModel[size];
        }
    };
}

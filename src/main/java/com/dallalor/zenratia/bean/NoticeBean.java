/*
 * Carries one notice's fields between screens as a Parcelable. writeToParcel writes six strings in
 * field order and then the isRead int. The Parcel constructor reads them back in exactly that
 * order, so adding or moving a field means changing both methods together.
 */
package com.dallalor.zenratia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pushed notice in the notice list; NoticeDetailActivity receives it as a Parcelable and loads
 * its detail by noticeID and type. isRead is 1 once read.
 */
public class NoticeBean implements Parcelable {
    public String noticeID;
    public String type;
    public String optType;
    public String noticeTitle;
    public String noticeContent;
    public String publishTime;
    public int isRead;
    /**
     * checked is not written to the parcel, so an instance rebuilt from a Parcel always has
     * checked set to false.
     */
    public boolean checked;

    public NoticeBean() {
    }

    /**
     * Returns the raw int flag rather than a boolean.
     */
    public int isRead() {
        return isRead;
    }

    public void setRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Reads fields in the same order that writeToParcel wrote them; any mismatch would shift every
     * later value.
     */
    protected NoticeBean(Parcel in) {
        noticeID = in.readString();
        type = in.readString();
        optType = in.readString();
        noticeTitle = in.readString();
        noticeContent = in.readString();
        publishTime = in.readString();
        isRead = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noticeID);
        dest.writeString(type);
        dest.writeString(optType);
        dest.writeString(noticeTitle);
        dest.writeString(noticeContent);
        dest.writeString(publishTime);
        dest.writeInt(isRead);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel in) {
            return new NoticeBean(in);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };
}

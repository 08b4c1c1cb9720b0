/*
 * Holds one reminder status record as mutable fields and makes it Parcelable so it can be sent
 * between Android components. writeToParcel writes the five fields in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.elvonia.lqqq.smacklib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提醒
 */
public class TimeStatus implements Parcelable {
    private Long _id;
    private long drugId;//提醒id
    private long time;//提醒时间
    private int status;//提醒状态 1代表已经处理 0代表没有响应
    private long updateTime;//处理时间

    public TimeStatus() {

    }

    /**
     * Copies each argument into its field unchanged, with no null or range checks; _id may be
     * null.
     */
    public TimeStatus(Long _id, long drugId, long time, int status, long updateTime) {
        this._id = _id;
        this.drugId = drugId;
        this.time = time;
        this.status = status;
        this.updateTime = updateTime;
    }

    // --state value--
    public static class State {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // _id goes through writeValue so that a null Long survives the round trip; the other
        // fields are primitives. Keep this order in step with the Parcel constructor, or every
        // later read will take the wrong bytes.
        dest.writeValue(this._id);
        dest.writeLong(this.drugId);
        dest.writeLong(this.time);
        dest.writeInt(this.status);
        dest.writeLong(this.updateTime);
    }

    protected TimeStatus(Parcel in) {
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.drugId = in.readLong();
        this.time = in.readLong();
        this.status = in.readInt();
        this.updateTime = in.readLong();
    }

    public static final Creator<TimeStatus> CREATOR = new Creator<TimeStatus>() {
        @Override
        public TimeStatus createFromParcel(Parcel source) {
            return new TimeStatus(source);
        }

        @Override
        public TimeStatus[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new TimeStatus[size];
        }
    };

    public long getDrugId() {
        return drugId;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public Long get_id() {
        return _id;
    }

    public void setDrugId(long drugId) {
        this.drugId = drugId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}

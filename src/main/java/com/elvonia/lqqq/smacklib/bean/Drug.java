/*
 * Holds one medicine row for greenDAO and also implements Parcelable so it can be passed between
 * components. The scalar fields are set by the full constructor or by the setters. The times list
 * is filled by setTimes, by the Parcel constructor, or lazily by getTimes through the DaoSession
 * injected with __setDaoSession. writeToParcel and the Parcel constructor must write and read the
 * fields in the same order and with the same types.
 */
package com.elvonia.lqqq.smacklib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvonia.lqqq.smacklib.dao.DaoSession;

import java.util.List;

/**
 * 药品 (greenDAO entity of table "DRUG"): one medicine of an account with its reminder settings.
 * times is a to-many relation to TimeStatus (TimeStatus.drugId = _id); it is loaded from the
 * database on the first getTimes of an attached entity and travels with the Parcel.
 */
public class Drug implements Parcelable {
    /**
     * The row key is null before insert, and getTimes runs no query while it is null.
     */
    private Long _id;
    private String dosage;//服用方法
    private String dusage;//发药信息
    private int remindStatus;
    private long startTime;
    /**
     * A string code kept apart from the numeric _id key.
     */
    private String id;//医嘱编码
    private String medicineFrequency;//用药频次
    private String source;
    private String orderContent;//药品名称
    private boolean open;//是否开启提醒
    private String account;
    private boolean repeat;
    private long repeatInterval;//毫秒
    /**
     * Null means not loaded yet; getTimes queries only while it is null, so a list loaded once,
     * even an empty one, is kept without a second query.
     */
    private List<TimeStatus> times;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Drug() {
    }

    public Drug(Long _id, String dosage, String dusage, int remindStatus, long startTime, String id,
                String medicineFrequency, String source, String orderContent, boolean open, String account,
                boolean repeat, long repeatInterval) {
        this._id = _id;
        this.dosage = dosage;
        this.dusage = dusage;
        this.remindStatus = remindStatus;
        this.startTime = startTime;
        this.id = id;
        this.medicineFrequency = medicineFrequency;
        this.source = source;
        this.orderContent = orderContent;
        this.open = open;
        this.account = account;
        this.repeat = repeat;
        this.repeatInterval = repeatInterval;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). A detached entity (e.g.
     * one read from a Parcel) returns the list it carries, which may be null.
     */
    public List<TimeStatus> getTimes() {
        // All three checks are needed: a loaded list is reused, and without a session or a key
        // there is nothing to query.
        if (times == null && daoSession != null && _id != null) {
            List<TimeStatus> timesNew = daoSession.getTimeStatusDao().queryByDrugId(_id);
            // The query runs outside the lock; if two threads race, the first list stored wins and
            // the other result is discarded, so all callers share one list.
            synchronized (this) {
                if (times == null) {
                    times = timesNew;
                }
            }
        }
        return times;
    }

    /**
     * Setting null makes the next getTimes on an attached entity query the database again.
     */
    public void setTimes(List<TimeStatus> times) {
        this.times = times;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getDusage() {
        return dusage;
    }

    public void setDusage(String dusage) {
        this.dusage = dusage;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMedicineFrequency() {
        return medicineFrequency;
    }

    public void setMedicineFrequency(String medicineFrequency) {
        this.medicineFrequency = medicineFrequency;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean getRepeat() {
        return repeat;
    }

    /**
     * Reads the same field as getRepeat.
     */
    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts a null _id, and the Parcel constructor reads it back with readValue.
        dest.writeValue(this._id);
        dest.writeString(this.dosage);
        dest.writeString(this.dusage);
        dest.writeInt(this.remindStatus);
        dest.writeLong(this.startTime);
        dest.writeString(this.id);
        dest.writeString(this.medicineFrequency);
        dest.writeString(this.source);
        dest.writeString(this.orderContent);
        // Each boolean is written as a single byte and read back as true when it is nonzero.
        dest.writeByte(this.open ? (byte) 1 : (byte) 0);
        dest.writeString(this.account);
        dest.writeByte(this.repeat ? (byte) 1 : (byte) 0);
        dest.writeLong(this.repeatInterval);
        // Goes through getTimes, so writing an attached entity may run a database query first; a
        // null list is written as a null marker and read back as null.
        dest.writeTypedList(getTimes());
    }

    /**
     * Reads in exactly the order of writeToParcel; the result has no daoSession, so its getTimes
     * returns only the carried list.
     */
    protected Drug(Parcel in) {
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.dosage = in.readString();
        this.dusage = in.readString();
        this.remindStatus = in.readInt();
        this.startTime = in.readLong();
        this.id = in.readString();
        this.medicineFrequency = in.readString();
        this.source = in.readString();
        this.orderContent = in.readString();
        this.open = in.readByte() != 0;
        this.account = in.readString();
        this.repeat = in.readByte() != 0;
        this.repeatInterval = in.readLong();
        this.times = in.createTypedArrayList(TimeStatus.CREATOR);
    }

    /**
     * Required by Parcelable: the framework looks up this static field by the name CREATOR to
     * rebuild instances.
     */
    public static final Creator<Drug> CREATOR = new Creator<Drug>() {
        @Override
        public Drug createFromParcel(Parcel source) {
            return new Drug(source);
        }

        @Override
        public Drug[] newArray(int size) {
            return new Drug[size];
        }
    };
}

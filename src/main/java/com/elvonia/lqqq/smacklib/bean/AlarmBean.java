/*
 * Holds one alarm entry as mutable fields reached only through plain getters and setters, with no
 * checks or parceling, so each value stays exactly as last set. No constructor is declared, so
 * Java supplies the public no-argument one, and a new instance starts with null strings, zero
 * numbers and false flags until the setters are called.
 */
package com.elvonia.lqqq.smacklib.bean;

public class AlarmBean {
    private String account;
    private String dosage;
    private  String dusage;
    private boolean first;
    private String id;
    private String medicineFrequency;
    private String orderContent;
    private int remindStatus;
    private String source;
    private long startTime;
    private long time;
    /**
     * Boxed Long rather than long, so unlike the other numeric fields it can hold null, and get_id
     * returns null until set_id is called.
     */
    private Long _id;
    private boolean title;

    public String getAccount() {
        return account;
    }

    public String getDosage() {
        return dosage;
    }

    public String getDusage() {
        return dusage;
    }

    public String getId() {
        return id;
    }

    public String getMedicineFrequency() {
        return medicineFrequency;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public String getSource() {
        return source;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTime() {
        return time;
    }

    public Long get_id() {
        return _id;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isTitle() {
        return title;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setDusage(String dusage) {
        this.dusage = dusage;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedicineFrequency(String medicineFrequency) {
        this.medicineFrequency = medicineFrequency;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Unlike the primitive setters, this one accepts null, which returns _id to its unset state.
     */
    public void set_id(Long _id) {
        this._id = _id;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }
}

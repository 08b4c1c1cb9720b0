/*
 * Holds one medical order, with the doctor and patient who opened and stopped it, its content,
 * timing, observation and dosage details, and can copy itself through an Android Parcel. Its 28
 * fields are written by writeToParcel and read back by the Parcel constructor in one fixed
 * sequence, so the two methods must always change together. AdviceData and AdviceTempData parcel
 * lists of these through CREATOR. The accessors only store and return values, with no checks or
 * conversions.
 */
package app.com.kk_doctor.bean.advice;

import android.os.Parcel;
import android.os.Parcelable;

public class AdviceMessage implements Parcelable {

    /**
     * Identifier and name fields are plain strings passed through unchanged; nothing here checks
     * them for null, blanks or format.
     */
    private String id;  //医嘱编码
    private String beginDrId;	//开医嘱医生编码
    private String beginDrName; //开医嘱医生名称
    private String endDrId; //停医嘱医生编码
    private String endDrName;	//停医嘱医生名称
    private String beginPatId;  //开医嘱患者Id
    private String beginPatName;	//开医嘱患者姓名
    /**
     * This and the other long time fields (endPatTime, startTime, endTime,
     * uploadInspectReportData) are raw numbers with no unit conversion or formatting here, and an
     * unset one holds 0.
     */
    private long startPatTime;   //开医嘱病人时间
    private long endPatTime;   //停医嘱病人时间
    private String endPatId;    //停医嘱患者ID
    private String endStopPatName;  //停医嘱患者姓名
    private String orderContent;	//医嘱内容
    /**
     * orderType, status, observeCycle and examinationValue are primitive ints, so a value that was
     * never set reads as 0 and cannot be told apart from a real 0.
     */
    private int orderType;  //医嘱类型
    private String patGender;    //病人性别
    private String patName; //病人姓名
    private String patPhone;    //病人电话
    private String relaId;  //关联ID
    private long startTime; //开医嘱时间
    private long endTime;   //停医嘱时间
    private int status; //医嘱状态
    private int observeCycle;   //观察周期
    private String observeValue;    //观察指标
    private String dusage;  //发药信息
    private String dosage;  //服用方法
    /**
     * Kept as an int, so a fractional reading cannot be stored here, whereas observeValue is free
     * text.
     */
    private int examinationValue;  //检验指标
    private String examinationUnit;    //检验单位
    private String medicineFrequency;   //用药频次
    private long uploadInspectReportData;   //上传检验报告日期


    /**
     * Leaves every field at its Java default: null for the strings and 0 for the ints and longs.
     */
    public AdviceMessage() {
    }

    /**
     * Each read must match the write at the same position in writeToParcel, including its type.
     * If, say, a writeLong were added before orderContent without a matching readLong here,
     * orderContent and every later field would be read from the wrong bytes.
     */
    protected AdviceMessage(Parcel in) {
        id = in.readString();
        beginDrId = in.readString();
        beginDrName = in.readString();
        endDrId = in.readString();
        endDrName = in.readString();
        beginPatId = in.readString();
        beginPatName = in.readString();
        startPatTime = in.readLong();
        endPatTime = in.readLong();
        endPatId = in.readString();
        endStopPatName = in.readString();
        orderContent = in.readString();
        orderType = in.readInt();
        patGender = in.readString();
        patName = in.readString();
        patPhone = in.readString();
        relaId = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        status = in.readInt();
        observeCycle = in.readInt();
        observeValue = in.readString();
        dusage = in.readString();
        dosage = in.readString();
        examinationValue = in.readInt();
        examinationUnit = in.readString();
        medicineFrequency = in.readString();
        uploadInspectReportData = in.readLong();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, including
     * the typed lists in AdviceData and AdviceTempData.
     */
    public static final Creator<AdviceMessage> CREATOR = new Creator<AdviceMessage>() {
        @Override
        public AdviceMessage createFromParcel(Parcel in) {
            return new AdviceMessage(in);
        }

        @Override
        public AdviceMessage[] newArray(int size) {
            // The array comes back filled with nulls; the Parcel code fills in its elements.
            return new AdviceMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(beginDrId);
        dest.writeString(beginDrName);
        dest.writeString(endDrId);
        dest.writeString(endDrName);
        dest.writeString(beginPatId);
        dest.writeString(beginPatName);
        dest.writeLong(startPatTime);
        dest.writeLong(endPatTime);
        dest.writeString(endPatId);
        dest.writeString(endStopPatName);
        dest.writeString(orderContent);
        dest.writeInt(orderType);
        dest.writeString(patGender);
        dest.writeString(patName);
        dest.writeString(patPhone);
        dest.writeString(relaId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(status);
        dest.writeInt(observeCycle);
        dest.writeString(observeValue);
        dest.writeString(dusage);
        dest.writeString(dosage);
        dest.writeInt(examinationValue);
        dest.writeString(examinationUnit);
        dest.writeString(medicineFrequency);
        dest.writeLong(uploadInspectReportData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getters return the stored values directly; the strings are immutable, so callers cannot
     * change this object through them.
     */
    public String getBeginDrId() {
        return beginDrId;
    }

    public String getBeginDrName() {
        return beginDrName;
    }

    public String getBeginPatId() {
        return beginPatId;
    }

    public String getBeginPatName() {
        return beginPatName;
    }

    public String getDosage() {
        return dosage;
    }

    public String getDusage() {
        return dusage;
    }

    public String getEndDrId() {
        return endDrId;
    }

    public String getEndDrName() {
        return endDrName;
    }

    public String getEndPatId() {
        return endPatId;
    }

    public long getEndPatTime() {
        return endPatTime;
    }

    public String getEndStopPatName() {
        return endStopPatName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getExaminationUnit() {
        return examinationUnit;
    }

    public int getExaminationValue() {
        return examinationValue;
    }

    public String getId() {
        return id;
    }

    public String getMedicineFrequency() {
        return medicineFrequency;
    }

    public int getObserveCycle() {
        return observeCycle;
    }

    public String getObserveValue() {
        return observeValue;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPatGender() {
        return patGender;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatPhone() {
        return patPhone;
    }

    public String getRelaId() {
        return relaId;
    }

    public long getStartPatTime() {
        return startPatTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public long getUploadInspectReportData() {
        return uploadInspectReportData;
    }

    /**
     * Setters assign the argument as given, without validation, so null or empty strings are kept
     * and parceled as they are.
     */
    public void setBeginDrId(String beginDrId) {
        this.beginDrId = beginDrId;
    }

    public void setBeginDrName(String beginDrName) {
        this.beginDrName = beginDrName;
    }

    public void setBeginPatId(String beginPatId) {
        this.beginPatId = beginPatId;
    }

    public void setBeginPatName(String beginPatName) {
        this.beginPatName = beginPatName;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setDusage(String dusage) {
        this.dusage = dusage;
    }

    public void setEndDrId(String endDrId) {
        this.endDrId = endDrId;
    }

    public void setEndDrName(String endDrName) {
        this.endDrName = endDrName;
    }

    public void setEndPatId(String endPatId) {
        this.endPatId = endPatId;
    }

    public void setEndPatTime(long endPatTime) {
        this.endPatTime = endPatTime;
    }

    public void setEndStopPatName(String endStopPatName) {
        this.endStopPatName = endStopPatName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExaminationUnit(String examinationUnit) {
        this.examinationUnit = examinationUnit;
    }

    public void setExaminationValue(int examinationValue) {
        this.examinationValue = examinationValue;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedicineFrequency(String medicineFrequency) {
        this.medicineFrequency = medicineFrequency;
    }

    public void setObserveCycle(int observeCycle) {
        this.observeCycle = observeCycle;
    }

    public void setObserveValue(String observeValue) {
        this.observeValue = observeValue;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPatGender(String patGender) {
        this.patGender = patGender;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public void setPatPhone(String patPhone) {
        this.patPhone = patPhone;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public void setStartPatTime(long startPatTime) {
        this.startPatTime = startPatTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Any int is accepted; this class defines no range or set of allowed status values.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * This field is the last one written and read in the Parcel, so a new field placed after it
     * must be added at the end of both methods.
     */
    public void setUploadInspectReportData(long uploadInspectReportData) {
        this.uploadInspectReportData = uploadInspectReportData;
    }
}

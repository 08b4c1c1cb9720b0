/*
 * Keeps a doctor's summary in one Parcelable object so it can be passed between Android
 * components. It is filled from a DoctorByIDBean, from a DoctorListItemBean, or field by field
 * through setters. Each fill method copies only the fields its source provides and leaves the rest
 * as they were. writeToParcel and the Parcel constructor move the same 25 values in the same
 * order, and CREATOR rebuilds instances from that stream.
 */
package app.com.kk_doctor.bean.doctor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医生简要信息
 */
public class Doctor implements Parcelable {


    /**
     * 创建者id
     */
    private String createrid;
    /**
     * createtime, drRestTime and drWorkTime are longs taken unchanged from DoctorByIDBean; nothing
     * here converts or formats them.
     */
    private long createtime;
    /**
     * 医生资格证编码
     */
    private String drCert;
    /**
     * 科室
     */
    private String drDepartment;
    /**
     * 性别
     */
    private int drGender;
    /**
     * 所在医院
     */
    private String drHospital;
    /**
     * 用户名称
     */
    private String drUserName;
    /**
     * 真实姓名
     */
    private String  drName;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 医生编号
     */
    private String drNo;
    /**
     * 联系电话
     */
    private String drPhone;

    private String drPhoto;
    /**
     * 医生所有患者ID
     */
    private String drPatIds;

    private long drRestTime;
    private long drWorkTime;
    /**
     * 医生Id
     */
    private String id;

    /**
     * inWorkDes, isPay, offWorkDes and workStatus come only from fillFromDoctorByIdBean; the
     * list-item copy leaves them untouched.
     */
    private String inWorkDes;
    private int isPay;
    private String offWorkDes;

    private String relaId;
    /**
     * status is filled only by fillFromDoctorListItemBean; fillFromDoctorByIdBean leaves it as it
     * was.
     */
    private int status;

    private int workStatus;
    /**
     * 是否当前选中的医生
     */
    private boolean isCurrent;
    /**
     * 医生能否接诊
     */
    private int chargeStatus;
    /**
     * 预约状态
     */
    private String serviceStatus;


    /**
     * Overwrites 21 fields from a detail bean by direct assignment. chargeStatus, status,
     * createrid and isCurrent keep what they held before, so a Doctor first filled from a list
     * item keeps that item's chargeStatus and status. A null bean throws NullPointerException at
     * the first getter, before any field changes.
     */
    public void fillFromDoctorByIdBean(DoctorByIDBean bean){
        this.createtime = bean.getCreatetime();
        this.drCert = bean.getDrCert();
        this.drDepartment = bean.getDrDepartment();
        this.drGender = bean.getDrGender();
        this.drHospital = bean.getDrHospital();
        this.drUserName = bean.getDrUserName();
        this.drName = bean.getDrName();
        this.nickname = bean.getDrName();
        this.drNo = bean.getDrNo();
        this.drPhone = bean.getDrPhone();
        this.drPhoto = bean.getDrPhoto();
        this.drPatIds = bean.getDrPatIds();
        this.drRestTime = bean.getDrRestTime();
        this.drWorkTime = bean.getDrWorkTime();
        this.id = bean.getId();
        this.inWorkDes = bean.getInWorkDes();
        this.isPay = bean.getIsPay();
        this.offWorkDes = bean.getOffWorkDes();
        this.relaId = bean.getRelaId();
        this.workStatus = bean.getWorkStatus();
        this.serviceStatus = bean.getServiceStatus();
    }


    /**
     * Copies 15 values from a list-row bean through the setters. It leaves createtime, drCert,
     * drRestTime, drWorkTime, inWorkDes, isPay, offWorkDes, workStatus, createrid and isCurrent
     * unchanged.
     */
    public void fillFromDoctorListItemBean(DoctorListItemBean bean){
        setId(bean.getId());
        // chargeStatus, drGender and status pass through Integer.valueOf and are unboxed to int.
        // If the bean returns them as text, null or non-numeric text throws NumberFormatException.
        // Fields set earlier in this method then stay changed, while later ones keep their old
        // values.
        setChargeStatus(Integer.valueOf(bean.getChargeStatus()));
        setDrDepartment(bean.getDrDepartment());
        setDrName(bean.getDrName());
        setDrUserName(bean.getDrUserName());
        setDrHospital(bean.getDrHospital());
        setDrGender(Integer.valueOf(bean.getDrGender()));
        setDrNo(bean.getDrNo());
        // The bean's singular drPatId is stored into drPatIds.
        setDrPatIds(bean.getDrPatId());
        setDrPhone(bean.getDrPhone());
        setDrPhoto(bean.getDrPhoto());
        setNickname(bean.getNickname());
        setStatus(Integer.valueOf(bean.getStatus()));
        setRelaId(bean.getRelaId());
        setServiceStatus(bean.getServiceStatus());
    }



    /**
     * Returns 0 because the parcel carries only strings and primitives, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 25 values with no tags or names, so the Parcel constructor must read the same types
     * in exactly this order. Inserting, removing or reordering a line on one side only shifts
     * every later read. A new field goes at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createrid);
        dest.writeLong(this.createtime);
        dest.writeString(this.drCert);
        dest.writeString(this.drDepartment);
        dest.writeInt(this.drGender);
        dest.writeString(this.drHospital);
        dest.writeString(this.drUserName);
        dest.writeString(this.drName);
        dest.writeString(this.nickname);
        dest.writeString(this.drNo);
        dest.writeString(this.drPhone);
        dest.writeString(this.drPhoto);
        dest.writeString(this.drPatIds);
        dest.writeLong(this.drRestTime);
        dest.writeLong(this.drWorkTime);
        dest.writeString(this.id);
        dest.writeString(this.inWorkDes);
        dest.writeInt(this.isPay);
        dest.writeString(this.offWorkDes);
        dest.writeString(this.relaId);
        dest.writeInt(this.status);
        dest.writeInt(this.workStatus);
        // The boolean travels as one byte, 1 for true and 0 for false, and is read back as true
        // for any nonzero byte.
        dest.writeByte(this.isCurrent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.chargeStatus);
        dest.writeString(this.serviceStatus);
    }

    /**
     * Leaves every String null, every number 0 and isCurrent false until a fill method or setter
     * runs.
     */
    public Doctor() {
    }

    /**
     * Reads the 25 values in the order writeToParcel wrote them. Being protected, it is reached
     * from other packages through CREATOR.
     */
    protected Doctor(Parcel in) {
        this.createrid = in.readString();
        this.createtime = in.readLong();
        this.drCert = in.readString();
        this.drDepartment = in.readString();
        this.drGender = in.readInt();
        this.drHospital = in.readString();
        this.drUserName = in.readString();
        this.drName = in.readString();
        this.nickname = in.readString();
        this.drNo = in.readString();
        this.drPhone = in.readString();
        this.drPhoto = in.readString();
        this.drPatIds = in.readString();
        this.drRestTime = in.readLong();
        this.drWorkTime = in.readLong();
        this.id = in.readString();
        this.inWorkDes = in.readString();
        this.isPay = in.readInt();
        this.offWorkDes = in.readString();
        this.relaId = in.readString();
        this.status = in.readInt();
        this.workStatus = in.readInt();
        this.isCurrent = in.readByte() != 0;
        this.chargeStatus = in.readInt();
        this.serviceStatus = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling. newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<Doctor> CREATOR = new Parcelable.Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel source) {
            return new Doctor(source);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    public int getChargeStatus() {
        return chargeStatus;
    }

    public String getCreaterid() {
        return createrid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getDrCert() {
        return drCert;
    }

    public String getDrDepartment() {
        return drDepartment;
    }

    public int getDrGender() {
        return drGender;
    }

    public String getDrHospital() {
        return drHospital;
    }

    public String getDrName() {
        return drName;
    }

    public String getDrNo() {
        return drNo;
    }

    public String getDrPatIds() {
        return drPatIds;
    }

    public String getDrPhone() {
        return drPhone;
    }

    public String getDrPhoto() {
        return drPhoto;
    }

    public long getDrRestTime() {
        return drRestTime;
    }

    public String getDrUserName() {
        return drUserName;
    }

    public long getDrWorkTime() {
        return drWorkTime;
    }

    public String getId() {
        return id;
    }

    public String getInWorkDes() {
        return inWorkDes;
    }

    public int getIsPay() {
        return isPay;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOffWorkDes() {
        return offWorkDes;
    }

    public String getRelaId() {
        return relaId;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public int getStatus() {
        return status;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    /**
     * Neither fill method sets isCurrent; only setCurrent or the Parcel constructor does, so the
     * flag survives a refill from a bean.
     */
    public boolean isCurrent() {
        return isCurrent;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setCreaterid(String createrid) {
        this.createrid = createrid;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    /**
     * The setter drops the is prefix to pair with isCurrent() as one boolean property.
     */
    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setDrCert(String drCert) {
        this.drCert = drCert;
    }

    public void setDrDepartment(String drDepartment) {
        this.drDepartment = drDepartment;
    }

    public void setDrGender(int drGender) {
        this.drGender = drGender;
    }

    public void setDrHospital(String drHospital) {
        this.drHospital = drHospital;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public void setDrNo(String drNo) {
        this.drNo = drNo;
    }

    public void setDrPatIds(String drPatIds) {
        this.drPatIds = drPatIds;
    }

    public void setDrPhone(String drPhone) {
        this.drPhone = drPhone;
    }

    public void setDrPhoto(String drPhoto) {
        this.drPhoto = drPhoto;
    }

    public void setDrRestTime(long drRestTime) {
        this.drRestTime = drRestTime;
    }

    public void setDrUserName(String drUserName) {
        this.drUserName = drUserName;
    }

    public void setDrWorkTime(long drWorkTime) {
        this.drWorkTime = drWorkTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInWorkDes(String inWorkDes) {
        this.inWorkDes = inWorkDes;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOffWorkDes(String offWorkDes) {
        this.offWorkDes = offWorkDes;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }
}

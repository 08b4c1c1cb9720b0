/*
 * Carries the full record for one doctor on top of BaseBean, with times as longs and gender, pay,
 * charge, work and record status as ints. Doctor.fillFromDoctorByIdBean reads 20 of its 31 values
 * into a Doctor. chargeStatus, disName, drCertNo, drPatId, drRank, hasRelationship, idCardNo,
 * phyQuaCert, status, updaterid and updatetime stay only here. Every accessor is a plain getter or
 * setter with no checks.
 */
package app.com.kk_doctor.bean.doctor;

import app.com.kk_doctor.bean.BaseBean;

public class DoctorByIDBean extends BaseBean {

    /**
     * chargeStatus and status are not copied by Doctor.fillFromDoctorByIdBean, so a Doctor filled
     * from this bean keeps its earlier values for both.
     */
    private int chargeStatus;
    /**
     * createtime, drRestTime and drWorkTime are longs while updatetime is a String, so the two
     * kinds of time cannot be compared without converting one.
     */
    private long createtime;
    private String disName;
    private String drCert;
    private String drCertNo;
    private String drDepartment;
    /**
     * drGender is an int here, matching Doctor's int field, so fillFromDoctorByIdBean copies it
     * without the Integer.valueOf step used for list items.
     */
    private int drGender;
    private String drHospital;
    private String drName;
    private String drNo;
    /**
     * drPatId and drPatIds are separate fields. Doctor.fillFromDoctorByIdBean reads only drPatIds,
     * while Doctor's list-item copy uses a singular drPatId from its own bean.
     */
    private String drPatId;
    private String drPatIds;
    private String drPhone;
    private String drPhoto;
    private String drRank;
    private long drRestTime;
    private String drUserName;
    private long drWorkTime;
    /**
     * hasRelationship is false when never set, and Doctor has no field that receives it.
     */
    private boolean hasRelationship;
    private String id;
    private String idCardNo;
    private String inWorkDes;
    private int isPay;
    private String offWorkDes;
    private String phyQuaCert;
    private String relaId;
    private String serviceStatus;
    private int status;
    private String updaterid;
    private String updatetime;
    private int workStatus;

    /**
     * Getters return stored values unchanged: null for unset Strings and 0 for unset numbers.
     */
    public int getChargeStatus() {
        return chargeStatus;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getDisName() {
        return disName;
    }

    public String getDrCert() {
        return drCert;
    }

    public String getDrCertNo() {
        return drCertNo;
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

    public String getDrPatId() {
        return drPatId;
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

    public String getDrRank() {
        return drRank;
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

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getInWorkDes() {
        return inWorkDes;
    }

    public int getIsPay() {
        return isPay;
    }

    public String getOffWorkDes() {
        return offWorkDes;
    }

    public String getPhyQuaCert() {
        return phyQuaCert;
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

    public String getUpdaterid() {
        return updaterid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    /**
     * The boolean getter puts is before the full field name, giving isHasRelationship.
     */
    public boolean isHasRelationship() {
        return hasRelationship;
    }

    /**
     * Setters assign without range or null checks, so any int, including a negative one, is stored
     * as given.
     */
    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public void setDrCert(String drCert) {
        this.drCert = drCert;
    }

    public void setDrCertNo(String drCertNo) {
        this.drCertNo = drCertNo;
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

    public void setDrPatId(String drPatId) {
        this.drPatId = drPatId;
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

    public void setDrRank(String drRank) {
        this.drRank = drRank;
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

    public void setHasRelationship(boolean hasRelationship) {
        this.hasRelationship = hasRelationship;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setInWorkDes(String inWorkDes) {
        this.inWorkDes = inWorkDes;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public void setOffWorkDes(String offWorkDes) {
        this.offWorkDes = offWorkDes;
    }

    public void setPhyQuaCert(String phyQuaCert) {
        this.phyQuaCert = phyQuaCert;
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

    public void setUpdaterid(String updaterid) {
        this.updaterid = updaterid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }
}

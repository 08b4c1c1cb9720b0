/*
 * Holds one doctor entry of a list as text fields on top of BaseBean, with a getter and setter per
 * field and no other logic. Every field is a String, including flags and counts such as
 * serviceStatus, hasDisName and noReadMessage, so callers compare or parse text instead of reading
 * booleans or numbers. Nothing is validated or derived, and unset fields stay null.
 */
package app.com.kk_doctor.bean.doctor;

import app.com.kk_doctor.bean.BaseBean;

public class DoctorListItemBean extends BaseBean {
    private String id;
    /**
     * A second identifier kept apart from id; no method relates or checks the two.
     */
    private String relaId;
    private String drName;
    private String drPhoto;
    private String drUserName;
    private String disName;
    /**
     * Stored beside drName and drUserName; the class never uses one of the three to fill another.
     */
    private String nickname;

    private String drPhone;
    private String drRank;
    private String drDepartment;
    private String drHospital;
    /**
     * Text here, unlike the int chargeStatus in PatAndDis.OrderListBean, so values from the two
     * types must be compared after converting one side.
     */
    private String chargeStatus;
    private String drNo;
    private String status;
    private String drPatId;//医生和这个病患的关系ID
    private String drGender;//性别

    /**
     * Held as text and never parsed here, so the caller decides which strings count as true; null
     * when absent.
     */
    private String serviceStatus;//是否在服务中
    private String hasRelaIdWithCurrentDr;//这个医生是否有和当前病患绑定过
    private String hasDisName;
    /**
     * A count held as a String; parse it before arithmetic and handle null or non-numeric text,
     * since this class never checks it.
     */
    private String noReadMessage;//未读消息

    /**
     * Each getter returns the stored field as is, or null if its setter was never called.
     */
    public String getChargeStatus() {
        return chargeStatus;
    }

    public String getDisName() {
        return disName;
    }

    public String getDrDepartment() {
        return drDepartment;
    }

    public String getDrGender() {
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

    public String getDrPhone() {
        return drPhone;
    }

    public String getDrPhoto() {
        return drPhoto;
    }

    public String getDrRank() {
        return drRank;
    }

    public String getDrUserName() {
        return drUserName;
    }

    public String getHasDisName() {
        return hasDisName;
    }

    public String getHasRelaIdWithCurrentDr() {
        return hasRelaIdWithCurrentDr;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNoReadMessage() {
        return noReadMessage;
    }

    public String getRelaId() {
        return relaId;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Each setter stores its argument unchecked; null or empty text is kept as given and
     * overwrites any earlier value.
     */
    public void setChargeStatus(String chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }

    public void setDrDepartment(String drDepartment) {
        this.drDepartment = drDepartment;
    }

    public void setDrGender(String drGender) {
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

    public void setDrPhone(String drPhone) {
        this.drPhone = drPhone;
    }

    public void setDrPhoto(String drPhoto) {
        this.drPhoto = drPhoto;
    }

    public void setDrRank(String drRank) {
        this.drRank = drRank;
    }

    public void setDrUserName(String drUserName) {
        this.drUserName = drUserName;
    }

    public void setHasDisName(String hasDisName) {
        this.hasDisName = hasDisName;
    }

    public void setHasRelaIdWithCurrentDr(String hasRelaIdWithCurrentDr) {
        this.hasRelaIdWithCurrentDr = hasRelaIdWithCurrentDr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNoReadMessage(String noReadMessage) {
        this.noReadMessage = noReadMessage;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

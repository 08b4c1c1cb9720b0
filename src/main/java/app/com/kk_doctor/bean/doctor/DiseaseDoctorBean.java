/*
 * Carries a doctor's profile as plain text fields on top of BaseBean: identity and contact
 * details, certificates, hospital and department, work and rest times, and creation and update
 * marks. Each field has only a plain getter and setter, and nothing is validated or converted.
 * Unlike Doctor, this class is not Parcelable.
 */
package app.com.kk_doctor.bean.doctor;

import app.com.kk_doctor.bean.BaseBean;

public class DiseaseDoctorBean extends BaseBean {

    /**
     * Every field here is a String, including createtime, updatetime, drGender, drRestTime and
     * drWorkTime. Doctor and DoctorByIDBean hold those times and the gender as long or int.
     * Copying from this bean into either of them therefore needs explicit parsing, and that
     * parsing has to cope with null or non-numeric text.
     */
    private String createtime;
    private String drCert;
    /**
     * drCertNo is a separate field beside drCert; Doctor keeps only drCert.
     */
    private String drCertNo;
    private String drDepartment;
    private String drGender;
    private String drHospital;
    private String drName;
    private String drNo;
    private String drPhone;
    private String drPhoto;
    private String drRank;
    private String drRestTime;
    private String drResume;
    private String drScope;
    private String drWorkTime;
    private String id;
    /**
     * idCard and idCardNo are two independent fields, and neither setter touches the other.
     */
    private String idCard;
    private String idCardNo;
    /**
     * nickname is stored apart from drName and is not derived from it here.
     */
    private String nickname;
    private String phyQuaCert;
    private String updaterid;
    private String updatetime;

    /**
     * Getters return the stored reference, so each returns null for any field that was never set.
     */
    public String getCreatetime() {
        return createtime;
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

    public String getDrPhone() {
        return drPhone;
    }

    public String getDrPhoto() {
        return drPhoto;
    }

    public String getDrRank() {
        return drRank;
    }

    public String getDrRestTime() {
        return drRestTime;
    }

    public String getDrResume() {
        return drResume;
    }

    public String getDrScope() {
        return drScope;
    }

    public String getDrWorkTime() {
        return drWorkTime;
    }

    public String getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhyQuaCert() {
        return phyQuaCert;
    }

    public String getUpdaterid() {
        return updaterid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * Setters store the argument as given, with no trimming, format check or null check.
     */
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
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

    public void setDrPhone(String drPhone) {
        this.drPhone = drPhone;
    }

    public void setDrPhoto(String drPhoto) {
        this.drPhoto = drPhoto;
    }

    public void setDrRank(String drRank) {
        this.drRank = drRank;
    }

    public void setDrRestTime(String drRestTime) {
        this.drRestTime = drRestTime;
    }

    public void setDrResume(String drResume) {
        this.drResume = drResume;
    }

    public void setDrScope(String drScope) {
        this.drScope = drScope;
    }

    public void setDrWorkTime(String drWorkTime) {
        this.drWorkTime = drWorkTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhyQuaCert(String phyQuaCert) {
        this.phyQuaCert = phyQuaCert;
    }

    public void setUpdaterid(String updaterid) {
        this.updaterid = updaterid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}

/*
 * Holds one disease record for a patient: ids, disease names, hospital, a status string, image
 * fields, the doctors linked to it and its DiseaseImgBean images. It extends BaseBean and adds
 * only accessors that store and return values as given, lists included by reference.
 * PatDiseaseMsgResponseBean carries a list of these as its data.
 */
package app.com.kk_doctor.bean.user;

import app.com.kk_doctor.bean.BaseBean;
import app.com.kk_doctor.bean.disease.DiseaseImgBean;
import app.com.kk_doctor.bean.doctor.DiseaseDoctorBean;

import java.util.List;

public class PatDiseaseMsgBean extends BaseBean {


    private String id;
    private String patientId;
    private String disName;
    /**
     * Separate from disName; no method combines the two.
     */
    private String otherDis;
    private String outpatientImg;
    private String outHosImg;
    /**
     * Text here, while PatAndDis.DiseaseVoListBean keeps a disease status as an int.
     */
    private String status;
    private List<DiseaseDoctorBean> doctors;
    /**
     * Element type DiseaseImgBean, whereas ComletePerAllMsg keeps its disease images as
     * UploadImageData2, so moving data between them needs mapping.
     */
    private List<DiseaseImgBean> patientDiseaseImgs;
    /**
     * Each Abb field is independent of its image field; setting one leaves the other unchanged.
     */
    private String outpatientImgAbb;
    private String outHosImgAbb;
    private String hospitalName;

    public String getDisName() {
        return disName;
    }

    public List<DiseaseDoctorBean> getDoctors() {
        return doctors;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getId() {
        return id;
    }

    public String getOtherDis() {
        return otherDis;
    }

    public String getOutHosImg() {
        return outHosImg;
    }

    public String getOutHosImgAbb() {
        return outHosImgAbb;
    }

    public String getOutpatientImg() {
        return outpatientImg;
    }

    public String getOutpatientImgAbb() {
        return outpatientImgAbb;
    }

    public List<DiseaseImgBean> getPatientDiseaseImgs() {
        return patientDiseaseImgs;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getStatus() {
        return status;
    }

    public void setDisName(String disName) {
        this.disName = disName;
    }


    /**
     * Stores the list reference itself, so later edits to the caller's list show up here.
     */
    public void setDoctors(List<DiseaseDoctorBean> doctors) {
        this.doctors = doctors;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOtherDis(String otherDis) {
        this.otherDis = otherDis;
    }

    public void setOutHosImg(String outHosImg) {
        this.outHosImg = outHosImg;
    }

    public void setOutHosImgAbb(String outHosImgAbb) {
        this.outHosImgAbb = outHosImgAbb;
    }

    public void setOutpatientImg(String outpatientImg) {
        this.outpatientImg = outpatientImg;
    }

    public void setOutpatientImgAbb(String outpatientImgAbb) {
        this.outpatientImgAbb = outpatientImgAbb;
    }

    public void setPatientDiseaseImgs(List<DiseaseImgBean> patientDiseaseImgs) {
        this.patientDiseaseImgs = patientDiseaseImgs;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Extends CompletePerMsg with a disease name, two image strings each paired with an Abb string,
 * and a list of UploadImageData2 images. All added members are plain accessors with no checks.
 */
package app.com.kk_doctor.bean.login;

import app.com.kk_doctor.bean.UploadImageData2;

import java.util.List;

public class ComletePerAllMsg extends CompletePerMsg {

    private String outpatientImg;
    private String outHosImg;
    private String disName;
    /**
     * Set independently of outpatientImg; no method keeps the pair in step, and outHosImgAbb works
     * the same way.
     */
    private String outpatientImgAbb;
    private String outHosImgAbb;
    /**
     * The getter returns the stored list itself, so edits through it change this object; null
     * until set.
     */
    private List<UploadImageData2> patientDiseaseImgs;

    public String getDisName() {
        return disName;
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

    public List<UploadImageData2> getPatientDiseaseImgs() {
        return patientDiseaseImgs;
    }

    public void setDisName(String disName) {
        this.disName = disName;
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

    public void setPatientDiseaseImgs(List<UploadImageData2> patientDiseaseImgs) {
        this.patientDiseaseImgs = patientDiseaseImgs;
    }
}

package app.com.kk_doctor.bean.disease;

/**
 * An image attached to a patient's disease record (PatDiseaseMsgBean). Nothing reads its fields, so
 * none are declared.
 */
public class DiseaseImgBean {
}

/*
 * Wraps one DoctorData under the field data; getData returns null until setData has been called.
 */
package app.com.kk_doctor.bean.doctor;

public class DoctorBean {

    private DoctorData data;

    public DoctorData getData() {
        return data;
    }

    public void setData(DoctorData data) {
        this.data = data;
    }
}

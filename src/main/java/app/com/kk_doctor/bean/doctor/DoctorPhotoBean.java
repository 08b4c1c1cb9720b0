/*
 * Wraps one DoctorPhoto in a data field, null until setData is called.
 */
package app.com.kk_doctor.bean.doctor;

public class DoctorPhotoBean {
    private DoctorPhoto data;

    public DoctorPhoto getData() {
        return data;
    }

    public void setData(DoctorPhoto data) {
        this.data = data;
    }
}

/*
 * Wraps one Doctor in a data field; getData returns null until setData is called.
 */
package app.com.kk_doctor.bean.doctor;

public class DoctorOne {
    private Doctor data;

    public Doctor getData() {
        return data;
    }

    public void setData(Doctor data) {
        this.data = data;
    }
}

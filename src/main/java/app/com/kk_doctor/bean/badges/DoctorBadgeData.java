/*
 * Wraps one DoctorBadge under the field data; getData returns null until setData has been called.
 */
package app.com.kk_doctor.bean.badges;

public class DoctorBadgeData {

    private DoctorBadge data;

    public DoctorBadge getData() {
        return data;
    }

    public void setData(DoctorBadge data) {
        this.data = data;
    }
}

/*
 * Adds to BaseResponseBean a data payload of type DoctorListDataBean, null until setData is
 * called.
 */
package app.com.kk_doctor.bean.net;

import app.com.kk_doctor.bean.doctor.DoctorListDataBean;

public class DoctorListBaseResponseBean extends BaseResponseBean {

    private DoctorListDataBean data;

    public DoctorListDataBean getData() {
        return data;
    }

    public void setData(DoctorListDataBean data) {
        this.data = data;
    }

}

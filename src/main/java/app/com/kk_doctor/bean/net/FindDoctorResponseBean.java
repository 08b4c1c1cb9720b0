/*
 * Adds to BaseResponseBean a data payload of type DoctorByIDBean, null until set.
 */
package app.com.kk_doctor.bean.net;

import app.com.kk_doctor.bean.doctor.DoctorByIDBean;

public class FindDoctorResponseBean extends BaseResponseBean {

    private DoctorByIDBean data;

    public DoctorByIDBean getData() {
        return data;
    }

    public void setData(DoctorByIDBean data) {
        this.data = data;
    }

}

/*
 * Adds to BaseResponseBean a data list of PatDiseaseMsgBean records; getData returns that list
 * itself, null until set.
 */
package app.com.kk_doctor.bean.net;

import app.com.kk_doctor.bean.user.PatDiseaseMsgBean;

import java.util.List;

public class PatDiseaseMsgResponseBean extends BaseResponseBean {

    private List<PatDiseaseMsgBean> data;

    public List<PatDiseaseMsgBean> getData() {
        return data;
    }

    public void setData(List<PatDiseaseMsgBean> data) {
        this.data = data;
    }
}

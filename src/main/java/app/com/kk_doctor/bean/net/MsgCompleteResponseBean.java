/*
 * Adds to BaseResponseBean a data payload of type IsComplemeteDataBean, null until setData is
 * called.
 */
package app.com.kk_doctor.bean.net;

import app.com.kk_doctor.bean.login.IsComplemeteDataBean;

public class MsgCompleteResponseBean extends BaseResponseBean {

    private IsComplemeteDataBean data;

    public IsComplemeteDataBean getData() {
        return data;
    }

    public void setData(IsComplemeteDataBean data) {
        this.data = data;
    }

}

package app.com.kk_doctor.bean;

import app.com.kk_doctor.bean.net.BaseResponseBean;

/**
 * A reply whose data is a single string (a login code, an authorization parameter string).
 */
public class DataString extends BaseResponseBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

package app.com.kk_doctor.bean.net;

import app.com.kk_doctor.bean.VersionBean;

/**
 * Reply of the app version lookup; data holds the latest version, null when absent.
 */
public class VersionResponseBean extends BaseResponseBean {

    private VersionBean data;

    public VersionBean getData() {
        return data;
    }

    public void setData(VersionBean data) {
        this.data = data;
    }
}

package app.com.kk_doctor.bean.net;

/**
 * Request body of the app version lookup: which app and which client type to look up.
 */
public class FindAppVersionBean {

    private String appId;
    private String clientType;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}

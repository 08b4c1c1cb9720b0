/*
 * Names four API endpoints, each holding the fixed string that getUrl returns.
 */
package app.util;

public enum ApiEndpoint {
    /**
     * 获取医生信息
     */
    DOCTORDETAIL("DoctorDetail"),
    /**
     * 获取系统通知列表
     */
    SYSTEMNOTIFICATIONLIST("SystemNotificationList"),
    /**
     * 续单
     */
    SERVICERENEW("ServiceRenew"),
    /**
     * 获取疾病列表
     */
    DISEASELIST ("DiseaseList");
    private String url;

    ApiEndpoint(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

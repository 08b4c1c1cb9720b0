package app.com.kk_doctor.alicloudpush.bean;

/**
 * 阿里推送消息bean, read from a notification's extras map, whose values are all strings: like
 * PushMessage, but param is the target page as a JSON string.
 */
public class PushMessageO {
    private String type;
    private String param;
    private String messageId;
    private String drId;
    private String patientId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDrId() {
        return drId;
    }

    public void setDrId(String drId) {
        this.drId = drId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}

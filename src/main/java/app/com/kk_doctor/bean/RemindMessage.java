package app.com.kk_doctor.bean;

/**
 * One reminder of the reminder list (iosFindRemindMsg): what it is about, its read status and the
 * doctor and advice it points at.
 */
public class RemindMessage {

    /**
     * Reminder id; readRemindMsg marks it read.
     */
    private String id;
    /**
     * 0 unread, 1 read.
     */
    private int status;
    /**
     * Kind of reminder; decides what a tap opens.
     */
    private String typeNo;
    /**
     * Name of the H5 page the reminder belongs to.
     */
    private String typeKey;
    private String title;
    private String content;
    /**
     * When the reminder was sent, in milliseconds.
     */
    private long createTime;
    private String drId;
    private String drPatId;
    private String drName;
    private String drGender;
    private String drHospital;
    private String relaId;
    private String adviceId;
    private String businessNo;
    /**
     * Service status code of the doctor relation (see DoctorStatus).
     */
    private String serviceStatus;
    /**
     * True when a service-renewal reminder may offer the renew page.
     */
    private boolean showRenewBtn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDrId() {
        return drId;
    }

    public void setDrId(String drId) {
        this.drId = drId;
    }

    public String getDrPatId() {
        return drPatId;
    }

    public void setDrPatId(String drPatId) {
        this.drPatId = drPatId;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getDrGender() {
        return drGender;
    }

    public void setDrGender(String drGender) {
        this.drGender = drGender;
    }

    public String getDrHospital() {
        return drHospital;
    }

    public void setDrHospital(String drHospital) {
        this.drHospital = drHospital;
    }

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public String getAdviceId() {
        return adviceId;
    }

    public void setAdviceId(String adviceId) {
        this.adviceId = adviceId;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public boolean isShowRenewBtn() {
        return showRenewBtn;
    }

    public void setShowRenewBtn(boolean showRenewBtn) {
        this.showRenewBtn = showRenewBtn;
    }
}

package app.com.kk_doctor.bean.login;

/**
 * Payload of the profile check: status is true when the patient's profile is complete.
 */
public class IsComplemeteDataBean {

    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

package app.com.kk_doctor.bean.login;

/**
 * Result of a third-party (WeChat or Alipay) sign-in or phone binding. Status 200 carries the login
 * code; status 305 means the account has no phone yet, and type and userId identify it for binding.
 */
public class AuthWx {

    private int status;
    private String code;
    private String type;
    private String userId;

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

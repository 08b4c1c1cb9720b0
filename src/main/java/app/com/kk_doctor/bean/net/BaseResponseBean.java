package app.com.kk_doctor.bean.net;

/**
 * The envelope of every server reply: a string code ("200" on success) and a message. The
 * *ResponseBean classes add their own data payload to it.
 */
public class BaseResponseBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Wraps one LoginMsg value in a data field, null until set.
 */
package app.com.kk_doctor.bean.login;

public class LoginMsgBean {
    private LoginMsg data;

    public LoginMsg getData() {
        return data;
    }

    public void setData(LoginMsg data) {
        this.data = data;
    }
}

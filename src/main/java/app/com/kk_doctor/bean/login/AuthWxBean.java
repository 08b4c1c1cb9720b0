/*
 * Wraps one AuthWx value in a data field, null until set.
 */
package app.com.kk_doctor.bean.login;

public class AuthWxBean {
    private AuthWx data;


    public AuthWx getData() {
        return data;
    }

    public void setData(AuthWx data) {
        this.data = data;
    }
}

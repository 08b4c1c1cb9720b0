package app.com.kk_doctor.bean.user;

/**
 * Wrapper around a UserData payload; data stays null until set.
 */
public class UserBean {
    private UserData data;

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }
}

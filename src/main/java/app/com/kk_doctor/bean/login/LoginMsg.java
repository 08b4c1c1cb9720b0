/*
 * Holds what a login reply yields as four strings with plain getters and setters; each field stays
 * null until its setter runs.
 */
package app.com.kk_doctor.bean.login;

/**
 * The session a login returns: user id, account name, login token and display name.
 */
public class LoginMsg {

    private String id;
    private String username;
    /**
     * The token is stored as given; nothing here checks, refreshes or clears it.
     */
    private String token;
    private String name;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }
}

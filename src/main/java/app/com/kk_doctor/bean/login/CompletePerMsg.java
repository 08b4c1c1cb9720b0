/*
 * Holds the patient profile form as four strings with a getter and a setter for each and no other
 * logic, so age and gender travel as text.
 */
package app.com.kk_doctor.bean.login;

/**
 * The profile form as sent to the server: patient id, name, age and gender ("1" or "0").
 */
public class CompletePerMsg {

    private String id;
    private String patName;
    private String patAge;
    /**
     * Nothing here checks that the value is "1" or "0"; whatever is set is sent.
     */
    private String patGender;

    public String getId() {
        return id;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatAge() {
        return patAge;
    }

    public String getPatGender() {
        return patGender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public void setPatAge(String patAge) {
        this.patAge = patAge;
    }

    public void setPatGender(String patGender) {
        this.patGender = patGender;
    }
}

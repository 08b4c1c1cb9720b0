package app.com.kk_doctor.bean;

/**
 * The patient's own record (findPatientById) as the profile header shows it: name and photo url.
 */
public class Patient {

    private String patName;
    private String patPhoto;

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public String getPatPhoto() {
        return patPhoto;
    }

    public void setPatPhoto(String patPhoto) {
        this.patPhoto = patPhoto;
    }
}

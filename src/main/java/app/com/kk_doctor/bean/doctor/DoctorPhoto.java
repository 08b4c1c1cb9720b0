/*
 * Holds one drPhoto string, stored and returned as given, null until set.
 */
package app.com.kk_doctor.bean.doctor;

public class DoctorPhoto {
    private String drPhoto;

    public String getDrPhoto() {
        return drPhoto;
    }

    public void setDrPhoto(String drPhoto) {
        this.drPhoto = drPhoto;
    }
}

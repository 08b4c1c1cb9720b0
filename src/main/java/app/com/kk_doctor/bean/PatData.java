/*
 * Wrapper whose data field carries one Patient object, nothing more.
 */
package app.com.kk_doctor.bean;

public class PatData {

    private Patient data;

    public Patient getData() {
        return data;
    }

    public void setData(Patient data) {
        this.data = data;
    }
}

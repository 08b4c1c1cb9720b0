/*
 * Wrapper whose data field carries one RenewalBtn object, nothing more.
 */
package app.com.kk_doctor.bean;

public class RenewalBtnData {
    private RenewalBtn data;

    public RenewalBtn getData() {
        return data;
    }

    public void setData(RenewalBtn data) {
        this.data = data;
    }
}

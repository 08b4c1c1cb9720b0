/*
 * Wrapper whose single data field holds one AdviceTempData, null until setData runs.
 */
package app.com.kk_doctor.bean.advice;

public class AdviceTempBean {

    private AdviceTempData data;

    public AdviceTempData getData() {
        return data;
    }

    public void setData(AdviceTempData data) {
        this.data = data;
    }
}

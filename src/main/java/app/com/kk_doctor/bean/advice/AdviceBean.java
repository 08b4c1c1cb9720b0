/*
 * Wrapper whose single data field holds one AdviceData, null until setData runs.
 */
package app.com.kk_doctor.bean.advice;

public class AdviceBean {

    private AdviceData data;

    public AdviceData getData() {
        return data;
    }

    public void setData(AdviceData data) {
        this.data = data;
    }
}

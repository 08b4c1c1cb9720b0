/*
 * Wrapper whose data field holds one AdviceListData, null until setData runs.
 */
package app.com.kk_doctor.bean.advice;

public class AdviceListBean {
    private AdviceListData data;

    public AdviceListData getData() {
        return data;
    }

    public void setData(AdviceListData data) {
        this.data = data;
    }
}

package app.com.kk_doctor.bean.advice;

import java.util.List;

/**
 * One page of advices: the total count of the query and the advices of this page.
 */
public class AdviceListData {
    private int total;
    private List<AdviceMessage> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<AdviceMessage> getList() {
        return list;
    }

    public void setList(List<AdviceMessage> list) {
        this.list = list;
    }
}

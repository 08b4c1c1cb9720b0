package app.com.kk_doctor.bean.doctor;

import java.util.List;

/**
 * One page of the patient's doctors (myDoctors): the page number, whether another page exists
 * (as text, "false" ends paging) and the rows.
 */
public class DoctorListDataBean {

    private String pageNum;
    private String hasNextPage;
    private List<DoctorListItemBean> list;

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(String hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<DoctorListItemBean> getList() {
        return list;
    }

    public void setList(List<DoctorListItemBean> list) {
        this.list = list;
    }
}

package app.com.kk_doctor.bean.net;

/**
 * Paging request of the doctor list: page number pageN and page size pageS, both as text, and
 * whether the last reply said another page exists.
 */
public class PageBean {

    private String pageN;
    private String pageS;
    private boolean hasNextPage;

    public String getPageN() {
        return pageN;
    }

    public void setPageN(String pageN) {
        this.pageN = pageN;
    }

    public String getPageS() {
        return pageS;
    }

    public void setPageS(String pageS) {
        this.pageS = pageS;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}

package app.com.kk_doctor.bean;

/**
 * One cell of the report grid on the profile form: its label and the uploaded image with its
 * thumbnail. The URLs stay null until an image is uploaded into the cell.
 */
public class Report {

    private String name;
    private String imgUrl;
    private String imgUrlAbb;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgUrlAbb() {
        return imgUrlAbb;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgUrlAbb(String imgUrlAbb) {
        this.imgUrlAbb = imgUrlAbb;
    }
}

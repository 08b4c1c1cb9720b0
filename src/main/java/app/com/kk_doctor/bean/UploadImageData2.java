package app.com.kk_doctor.bean;

/**
 * One extra report image sent with the profile and disease form: image URL and thumbnail URL.
 */
public class UploadImageData2 {

    private String imgUrl;
    private String imgAbbUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgAbbUrl() {
        return imgAbbUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgAbbUrl(String imgAbbUrl) {
        this.imgAbbUrl = imgAbbUrl;
    }
}

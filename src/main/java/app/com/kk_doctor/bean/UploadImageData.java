/*
 * Plain holder for two image URL strings, imageUrl and imgAbbUrl. It has the same fields and
 * accessors as FileData but is an unrelated type.
 */
package app.com.kk_doctor.bean;

public class UploadImageData {

    private String imageUrl;
    private String imgAbbUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgAbbUrl() {
        return imgAbbUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgAbbUrl(String imgAbbUrl) {
        this.imgAbbUrl = imgAbbUrl;
    }
}

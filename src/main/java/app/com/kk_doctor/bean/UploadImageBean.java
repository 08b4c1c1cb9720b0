package app.com.kk_doctor.bean;

import java.util.List;

/**
 * Reply of an image upload: one UploadImageData (image and thumbnail URL) per uploaded file.
 */
public class UploadImageBean {

    private List<UploadImageData> data;

    public List<UploadImageData> getData() {
        return data;
    }

    public void setData(List<UploadImageData> data) {
        this.data = data;
    }
}

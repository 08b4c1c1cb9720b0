package app.com.kk_doctor.bean;

import app.com.kk_doctor.bean.net.BaseResponseBean;

/**
 * Reply of a single-file upload (fileUploadThumbnail): one FileData with the image and thumbnail
 * URL.
 */
public class FileRequest extends BaseResponseBean {

    private FileData data;

    public FileData getData() {
        return data;
    }

    public void setData(FileData data) {
        this.data = data;
    }
}

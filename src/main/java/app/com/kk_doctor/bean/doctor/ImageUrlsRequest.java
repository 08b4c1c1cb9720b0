package app.com.kk_doctor.bean.doctor;

import app.com.kk_doctor.bean.ImageData;
import app.com.kk_doctor.bean.net.BaseResponseBean;

import java.util.List;

/**
 * Reply of uploadInspectReportForUpdate: the inspection report's images, the new one first.
 */
public class ImageUrlsRequest extends BaseResponseBean {

    private List<ImageData> data;

    public List<ImageData> getData() {
        return data;
    }

    public void setData(List<ImageData> data) {
        this.data = data;
    }
}

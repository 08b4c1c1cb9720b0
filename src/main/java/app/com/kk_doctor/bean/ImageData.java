/*
 * Describes one image record: a caselogId, its own id, an imgOrder number, a URL and a status
 * number. It implements Parcelable so it can be passed between Android components. Marshalling
 * writes and reads the five fields in one fixed order, and CREATOR rebuilds instances from a
 * Parcel.
 */
package app.com.kk_doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageData implements Parcelable{

    private String caselogId;
    private String id;
    private int imgOrder;
    private String imgUrl;
    private int status;

    public ImageData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.caselogId);
        dest.writeString(this.id);
        dest.writeInt(this.imgOrder);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.status);
    }

    /**
     * Must mirror writeToParcel exactly: string, string, int, string, int. Reading an int where a
     * string was written shifts every later field.
     */
    protected ImageData(Parcel in) {
        this.caselogId = in.readString();
        this.id = in.readString();
        this.imgOrder = in.readInt();
        this.imgUrl = in.readString();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCaselogId() {
        return caselogId;
    }

    public String getId() {
        return id;
    }

    public int getImgOrder() {
        return imgOrder;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setCaselogId(String caselogId) {
        this.caselogId = caselogId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgOrder(int imgOrder) {
        this.imgOrder = imgOrder;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

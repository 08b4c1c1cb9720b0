package app.com.kk_doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the device gallery: its file path, whether it is selected, and its MediaStore dates.
 */
public class ImageSelectBean implements Parcelable {
    private String url;
    private boolean selected;
    private long dateAdded;
    private long dateModified;

    public ImageSelectBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.dateModified);
    }

    protected ImageSelectBean(Parcel in) {
        this.url = in.readString();
        this.selected = in.readByte() != 0;
        this.dateAdded = in.readLong();
        this.dateModified = in.readLong();
    }

    public static final Creator<ImageSelectBean> CREATOR = new Creator<ImageSelectBean>() {
        @Override
        public ImageSelectBean createFromParcel(Parcel source) {
            return new ImageSelectBean(source);
        }

        @Override
        public ImageSelectBean[] newArray(int size) {
            return new ImageSelectBean[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }
}

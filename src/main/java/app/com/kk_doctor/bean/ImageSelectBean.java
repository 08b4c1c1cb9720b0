/*
 * Carries a gallery image's path and its selection flag between screens as a Parcelable, writing
 * and reading both fields in the same fixed order.
 */
package app.com.kk_doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the device gallery: its file path and whether it is selected. The MediaStore dates
 * the album sets are not kept, as nothing reads them.
 */
public class ImageSelectBean implements Parcelable {
    private String url;
    private boolean selected;

    public ImageSelectBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order url then selected must match the Parcel constructor, which reads them back in
        // that order.
        dest.writeString(this.url);
        // The boolean travels as a byte; the reader treats any non-zero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected ImageSelectBean(Parcel in) {
        this.url = in.readString();
        this.selected = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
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

    public void setDateAdded(long dateAdded) {
    }

    public void setDateModified(long dateModified) {
    }
}

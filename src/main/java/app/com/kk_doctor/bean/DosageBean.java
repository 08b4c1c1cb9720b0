/*
 * Wraps a list of Dosage entries so the whole list can travel in one Parcel. Marshalling of each
 * element is handed to Dosage and its CREATOR.
 */
package app.com.kk_doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DosageBean implements Parcelable {

    private List<Dosage> data;

    public DosageBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 count, so the receiving side gets null back rather than
        // an empty list.
        dest.writeTypedList(this.data);
    }

    protected DosageBean(Parcel in) {
        this.data = in.createTypedArrayList(Dosage.CREATOR);
    }

    public static final Parcelable.Creator<DosageBean> CREATOR = new Parcelable.Creator<DosageBean>() {
        @Override
        public DosageBean createFromParcel(Parcel source) {
            return new DosageBean(source);
        }

        @Override
        public DosageBean[] newArray(int size) {
            return new DosageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Dosage> getData() {
        return data;
    }

    public void setData(List<Dosage> data) {
        this.data = data;
    }
}

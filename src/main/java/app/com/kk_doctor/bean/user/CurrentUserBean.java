/*
 * Wraps one CurrentUser in data and parcels it as a nested Parcelable: writeToParcel uses
 * writeParcelable and the Parcel constructor uses readParcelable.
 */
package app.com.kk_doctor.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentUserBean implements Parcelable {


    private CurrentUser data;

    /**
     * Leaves data null until setData is called.
     */
    public CurrentUserBean() {
    }


    /**
     * CurrentUser's class loader lets the nested CREATOR be found; null data written earlier reads
     * back as null.
     */
    protected CurrentUserBean(Parcel in) {
        data = in.readParcelable(CurrentUser.class.getClassLoader());
    }

    public static final Creator<CurrentUserBean> CREATOR = new Creator<CurrentUserBean>() {
        @Override
        public CurrentUserBean createFromParcel(Parcel in) {
            return new CurrentUserBean(in);
        }

        @Override
        public CurrentUserBean[] newArray(int size) {
            return new CurrentUserBean[size];
        }
    };

    public CurrentUser getData() {
        return data;
    }

    public void setData(CurrentUser data) {
        this.data = data;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }
}

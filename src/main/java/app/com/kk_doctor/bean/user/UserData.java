/*
 * Wraps one User so that it can be passed as a single Parcelable extra. Writing hands the user to
 * its own writeToParcel, and reading rebuilds it through User's CREATOR.
 */
package app.com.kk_doctor.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the login hands to the home screen (extra "data"): the signed-in user.
 */
public class UserData implements Parcelable {

    private User user;

    public UserData() {
    }

    protected UserData(Parcel in) {
        // Passes User's class loader so the nested Parcelable resolves; a user written as null
        // comes back as null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

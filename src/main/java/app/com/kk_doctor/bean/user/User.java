/*
 * Carries the signed-in patient between screens as a Parcelable. The Parcel constructor and
 * writeToParcel mirror each other field by field, and CREATOR lets Android rebuild the object from
 * that Parcel. fillFromCurrentUser fills the patient fields from a current-user reply, and
 * setDoctor adds the chat partner separately.
 */
package app.com.kk_doctor.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import app.com.kk_doctor.bean.doctor.Doctor;

/**
 * The signed-in patient as the screens pass it around: id, account name (the chat sender id),
 * display name, photo, phone and, on the chat screen, the doctor being talked to.
 */
public class User implements Parcelable {

    private String id;
    private String username;
    private String name;
    private String userPhoto;
    private String phone;
    private Doctor doctor;

    public User() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (id, username, name, userPhoto, phone,
     * doctor); adding or moving a field on one side only shifts every later value.
     */
    protected User(Parcel in) {
        id = in.readString();
        username = in.readString();
        name = in.readString();
        userPhoto = in.readString();
        phone = in.readString();
        // Doctor's class loader is needed to rebuild the nested Parcelable; a null doctor is
        // written as null and read back as null.
        doctor = in.readParcelable(Doctor.class.getClassLoader());
    }

    /**
     * Android finds this public static field by name when unparcelling, so it must keep this name
     * and type.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(userPhoto);
        dest.writeString(phone);
        dest.writeParcelable(doctor, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    /**
     * Copies the patient's id, account, name, photo and phone from the current-user reply.
     */
    public void fillFromCurrentUser(CurrentUser currentUser) {
        // Only the five patient fields are overwritten; the doctor stays as it was, so a chat
        // partner set earlier survives a refresh from the server.
        id = currentUser.getId();
        username = currentUser.getUserName();
        name = currentUser.getPatName();
        userPhoto = currentUser.getPatPhoto();
        phone = currentUser.getPatPhone();
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
}

/*
 * Stores a patient profile (ids, contact details, name, photo, phone, age, gender, a notice flag
 * and two lists of string ids) and implements Parcelable so Android can carry it between
 * components. writeToParcel writes the fields in one fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together. The remaining methods are plain accessors.
 */
package app.com.kk_doctor.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CurrentUser implements Parcelable {


    private String id;
    private String userName;
    private String patientSetId;
    private String contactRelation;
    private String contactPhone;
    private String contactName;
    private String patPhoto;
    private String patPhone;
    private int isNotice;
    private String patName;
    private int patAge;
    private List<String> relaIds;
    /**
     * Boxed, unlike the other numbers, so it can hold null; getPatGender unboxes it.
     */
    private Integer patGender;
    private List<String> drPatIds;

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
     * one side shifts every later read and yields a corrupt object or an exception.
     */
    protected CurrentUser(Parcel in) {
        id = in.readString();
        userName = in.readString();
        patientSetId = in.readString();
        contactRelation = in.readString();
        contactPhone = in.readString();
        contactName = in.readString();
        patPhoto = in.readString();
        patPhone = in.readString();
        isNotice = in.readInt();
        patName = in.readString();
        patAge = in.readInt();
        // Returns a new ArrayList, or null when null was written.
        relaIds = in.createStringArrayList();
        // readValue matches writeValue, which writes a type tag and so keeps null distinct from 0.
        patGender = (Integer) in.readValue(Integer.class.getClassLoader());
        drPatIds = in.createStringArrayList();
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<CurrentUser> CREATOR = new Creator<CurrentUser>() {
        @Override
        public CurrentUser createFromParcel(Parcel in) {
            return new CurrentUser(in);
        }

        @Override
        public CurrentUser[] newArray(int size) {
            return new CurrentUser[size];
        }
    };

    /**
     * Flags are passed through unused; the order here is the layout the constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(patientSetId);
        dest.writeString(contactRelation);
        dest.writeString(contactPhone);
        dest.writeString(contactName);
        dest.writeString(patPhoto);
        dest.writeString(patPhone);
        dest.writeInt(isNotice);
        dest.writeString(patName);
        dest.writeInt(patAge);
        dest.writeStringList(relaIds);
        dest.writeValue(patGender);
        dest.writeStringList(drPatIds);
    }

    /**
     * 0 says the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactRelation() {
        return contactRelation;
    }

    /**
     * Returns the list itself, so edits through it change this object.
     */
    public List<String> getDrPatIds() {
        return drPatIds;
    }

    public String getId() {
        return id;
    }

    public int getIsNotice() {
        return isNotice;
    }

    public int getPatAge() {
        return patAge;
    }

    /**
     * Unboxes patGender and throws NullPointerException when it is null, for example after
     * unparceling a null value.
     */
    public int getPatGender() {
        return patGender;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatPhone() {
        return patPhone;
    }

    public String getPatPhoto() {
        return patPhoto;
    }

    public String getPatientSetId() {
        return patientSetId;
    }

    public List<String> getRelaIds() {
        return relaIds;
    }

    public String getUserName() {
        return userName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContactRelation(String contactRelation) {
        this.contactRelation = contactRelation;
    }

    public void setDrPatIds(List<String> drPatIds) {
        this.drPatIds = drPatIds;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNotice(int isNotice) {
        this.isNotice = isNotice;
    }

    public void setPatAge(int patAge) {
        this.patAge = patAge;
    }

    /**
     * Boxes the int, so after this call the getter no longer throws.
     */
    public void setPatGender(int patGender) {
        this.patGender = patGender;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public void setPatPhone(String patPhone) {
        this.patPhone = patPhone;
    }

    public void setPatPhoto(String patPhoto) {
        this.patPhoto = patPhoto;
    }

    public void setPatientSetId(String patientSetId) {
        this.patientSetId = patientSetId;
    }

    public void setRelaIds(List<String> relaIds) {
        this.relaIds = relaIds;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

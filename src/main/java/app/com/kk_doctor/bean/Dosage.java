/*
 * Holds one dosage entry, an int id plus a b_id_key / b_id_value string pair, and implements
 * Parcelable so it can move between Android components. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: the int first, then the two strings. CREATOR rebuilds
 * instances, both for the platform and for DosageBean's list.
 */
package app.com.kk_doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Dosage implements Parcelable{

    private int id;
    private String b_id_key;
    private String b_id_value;

    public Dosage() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.b_id_key);
        dest.writeString(this.b_id_value);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side would
     * assign values to the wrong fields.
     */
    protected Dosage(Parcel in) {
        this.id = in.readInt();
        this.b_id_key = in.readString();
        this.b_id_value = in.readString();
    }

    public static final Parcelable.Creator<Dosage> CREATOR = new Parcelable.Creator<Dosage>() {
        @Override
        public Dosage createFromParcel(Parcel source) {
            return new Dosage(source);
        }

        @Override
        public Dosage[] newArray(int size) {
            return new Dosage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getB_id_key() {
        return b_id_key;
    }

    public String getB_id_value() {
        return b_id_value;
    }

    public int getId() {
        return id;
    }

    public void setB_id_key(String b_id_key) {
        this.b_id_key = b_id_key;
    }

    public void setB_id_value(String b_id_value) {
        this.b_id_value = b_id_value;
    }

    public void setId(int id) {
        this.id = id;
    }
}

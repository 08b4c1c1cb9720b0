/*
 * Carries one advice record and its list of AdviceMessage entries, and flattens it into an Android
 * Parcel so it can travel between components. writeToParcel and the Parcel constructor must stay
 * in the same order, because the fields are written and read one after another with no names
 * attached. The list is handled by AdviceMessage.CREATOR, so each entry is parceled by
 * AdviceMessage itself.
 */
package app.com.kk_doctor.bean.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdviceData implements Parcelable {

    private String id;
    private String relaId;
    private int total;

    private String adviceNo;
    private String adviceType;
    private List<AdviceMessage> longList;

    public AdviceData() {
    }

    /**
     * Android finds this public static CREATOR field by reflection to rebuild the object, so its
     * name and modifiers must stay as they are.
     */
    public static final Creator<AdviceData> CREATOR = new Creator<AdviceData>() {
        @Override
        public AdviceData createFromParcel(Parcel in) {
            return new AdviceData(in);
        }

        @Override
        public AdviceData[] newArray(int size) {
            return new AdviceData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(relaId);
        parcel.writeInt(total);
        parcel.writeString(adviceNo);
        parcel.writeString(adviceType);
        parcel.writeTypedList(longList);
    }

    /**
     * Reads in the same order as writeToParcel. Inserting a field in only one of the two would
     * shift every later read; total would then consume bytes meant for a string.
     */
    protected AdviceData(Parcel in) {
        id = in.readString();
        relaId = in.readString();
        total = in.readInt();
        adviceNo = in.readString();
        adviceType = in.readString();
        // A null list that writeTypedList wrote comes back as null here, not as an empty list.
        longList = in.createTypedArrayList(AdviceMessage.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdviceNo() {
        return adviceNo;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so callers that change it change this object.
     */
    public List<AdviceMessage> getLongList() {
        return longList;
    }

    public String getRelaId() {
        return relaId;
    }

    public int getTotal() {
        return total;
    }

    public void setAdviceNo(String adviceNo) {
        this.adviceNo = adviceNo;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLongList(List<AdviceMessage> longList) {
        this.longList = longList;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

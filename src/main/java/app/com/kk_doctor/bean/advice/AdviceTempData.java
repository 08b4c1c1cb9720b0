/*
 * Carries one advice record with a list of AdviceMessage entries kept as tempList, and can flatten
 * itself into an Android Parcel and rebuild from one. Its Parcel layout matches AdviceData's field
 * for field: three strings around an int, then a typed list. writeToParcel and the Parcel
 * constructor must keep the same order, since nothing in the Parcel marks which value belongs to
 * which field.
 */
package app.com.kk_doctor.bean.advice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdviceTempData implements Parcelable {

    private String id;
    private String relaId;
    private int total;

    private String adviceNo;
    private String adviceType;
    private List<AdviceMessage> tempList;

    public AdviceTempData() {
    }


    /**
     * Android reads this public static CREATOR field by reflection, so renaming it or making it
     * non-static breaks unparceling.
     */
    public static final Creator<AdviceTempData> CREATOR = new Creator<AdviceTempData>() {
        @Override
        public AdviceTempData createFromParcel(Parcel in) {
            return new AdviceTempData(in);
        }

        @Override
        public AdviceTempData[] newArray(int size) {
            return new AdviceTempData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(relaId);
        parcel.writeInt(total);
        parcel.writeString(adviceNo);
        parcel.writeString(adviceType);
        parcel.writeTypedList(tempList);
    }

    /**
     * A read out of step with writeToParcel shifts every later value; reading adviceNo before
     * total would pull string data into an int.
     */
    protected AdviceTempData(Parcel in) {
        id = in.readString();
        relaId = in.readString();
        total = in.readInt();
        adviceNo = in.readString();
        adviceType = in.readString();
        // Each entry is rebuilt through AdviceMessage.CREATOR; a null list that was written comes
        // back as null, not empty.
        tempList = in.createTypedArrayList(AdviceMessage.CREATOR);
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

    public String getRelaId() {
        return relaId;
    }

    /**
     * Returns the stored list itself, so callers that add or remove entries change this object
     * directly.
     */
    public List<AdviceMessage> getTempList() {
        return tempList;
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

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public void setTempList(List<AdviceMessage> tempList) {
        this.tempList = tempList;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

/*
 * Holds the long-term order review badge as two ints, one named after the badge and a status. Both
 * start at 0 and change only through their setters.
 */
package app.com.kk_doctor.bean.badges;

/**
 * 长期医嘱审核
 */
public class LongDoctorAdviceSignBadge {

    private int LongDoctorAdviceSign;
    private int status;

    public int getLongDoctorAdviceSign() {
        return LongDoctorAdviceSign;
    }

    public int getStatus() {
        return status;
    }

    public void setLongDoctorAdviceSign(int longDoctorAdviceSign) {
        LongDoctorAdviceSign = longDoctorAdviceSign;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

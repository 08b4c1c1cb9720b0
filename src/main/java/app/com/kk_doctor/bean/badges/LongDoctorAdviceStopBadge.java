/*
 * Holds the long-term order stop badge as two ints, one named after the badge and a status. Both
 * start at 0 and change only through their setters.
 */
package app.com.kk_doctor.bean.badges;

/**
 * 长期医嘱停止
 */
public class LongDoctorAdviceStopBadge {

    private int LongDoctorAdviceStop;
    private int status;

    public int getLongDoctorAdviceStop() {
        return LongDoctorAdviceStop;
    }

    public int getStatus() {
        return status;
    }

    public void setLongDoctorAdviceStop(int longDoctorAdviceStop) {
        LongDoctorAdviceStop = longDoctorAdviceStop;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

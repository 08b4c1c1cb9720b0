/*
 * Holds the temporary order badge as two ints, a status and one named after the badge. Both start
 * at 0 and change only through their setters.
 */
package app.com.kk_doctor.bean.badges;

/**
 * 临时医嘱
 */
public class TempDoctorAdviceBadge {

    private int status;
    private int TempDoctorAdvice;

    public int getStatus() {
        return status;
    }

    public int getTempDoctorAdvice() {
        return TempDoctorAdvice;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTempDoctorAdvice(int tempDoctorAdvice) {
        TempDoctorAdvice = tempDoctorAdvice;
    }
}

/*
 * Pairs each status constant with a fixed code string and a label string, and findByCode looks a
 * constant up by its code.
 */
package app.com.kk_doctor.bean.doctor;

public enum DoctorStatus {

    NoPay("108","未缴费"),
    NearOut("109","即将过期"),
    Out("202","已过期"),
    OK("200","已支付"),
   ORDERERROR("201","订单异常")
    ;


    private String code;
    private String status;

    DoctorStatus(String code, String status) {
        this.code = code;
        this.status = status;
    }

    /**
     * Scans all five constants; an unknown code gives OK, not null, and a null code throws
     * NullPointerException. Example: "109" returns NearOut, "999" returns OK.
     */
    public static DoctorStatus findByCode(String code) {
        DoctorStatus[] statuses = DoctorStatus.values();
        for (DoctorStatus doctorStatus : statuses) {
            if (code.equals(doctorStatus.code)) {
                return doctorStatus;
            }
        }
        return OK;
    }


    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}

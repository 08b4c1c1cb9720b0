package app.com.kk_doctor.bean.advice;

/**
 * What the web page's previewAdvice sends: which sheet to open (name "LongPreview" or
 * "TempPreview") and the patient fields and relaId it shows.
 */
public class AdviceViewMessage {
    private String name;
    private String patName;
    private String patAge;
    private String patGender;
    private String disease;
    private String otherDis;
    private String relaId;

    public String getName() {
        return name;
    }

    public String getPatName() {
        return patName;
    }

    public String getPatAge() {
        return patAge;
    }

    public String getPatGender() {
        return patGender;
    }

    public String getDisease() {
        return disease;
    }

    public String getOtherDis() {
        return otherDis;
    }

    public String getRelaId() {
        return relaId;
    }
}

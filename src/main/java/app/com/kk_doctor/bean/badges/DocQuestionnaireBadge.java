/*
 * Holds the questionnaire badge as two ints, one named after the badge and a status. Both start at
 * 0 and change only through their setters.
 */
package app.com.kk_doctor.bean.badges;

/**
 * 医生问卷调查
 */
public class DocQuestionnaireBadge {

    private int DocQuestionnaire;
    private int status;

    public int getDocQuestionnaire() {
        return DocQuestionnaire;
    }

    public int getStatus() {
        return status;
    }

    public void setDocQuestionnaire(int docQuestionnaire) {
        DocQuestionnaire = docQuestionnaire;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

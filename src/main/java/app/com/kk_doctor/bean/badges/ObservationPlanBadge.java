/*
 * Holds the vital-sign observation plan badge as two ints, one named after the badge and a status.
 * Both start at 0 and change only through their setters.
 */
package app.com.kk_doctor.bean.badges;

/**
 * 计划体征检测
 */
public class ObservationPlanBadge {

    private int ObservationPlan;
    private int status;

    public int getObservationPlan() {
        return ObservationPlan;
    }

    public int getStatus() {
        return status;
    }

    public void setObservationPlan(int observationPlan) {
        ObservationPlan = observationPlan;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

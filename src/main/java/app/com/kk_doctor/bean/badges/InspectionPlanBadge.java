/*
 * Holds the inspection-plan badge as two ints, one named after the badge and a status. Both start
 * at 0 and change only through their setters.
 */
package app.com.kk_doctor.bean.badges;

/**
 * 计划检查
 */
public class InspectionPlanBadge {

    private int InspectionPlan;
    private int status;

    public int getInspectionPlan() {
        return InspectionPlan;
    }

    public int getStatus() {
        return status;
    }

    public void setInspectionPlan(int inspectionPlan) {
        InspectionPlan = inspectionPlan;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

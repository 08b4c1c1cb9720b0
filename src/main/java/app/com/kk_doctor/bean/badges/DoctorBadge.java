/*
 * Collects six badge objects, one per order or plan category, into one holder that DoctorBadgeData
 * carries under data. Each setter stores the reference it is given and each getter returns it
 * unchanged. Any category that was never set stays null, so a caller must check for null before
 * calling that badge's getters.
 */
package app.com.kk_doctor.bean.badges;

/**
 * 医嘱角标bean
 */
public class DoctorBadge {
    /**
     * The fields start with a capital letter, and the accessors are get or set followed by the
     * same name. Both spellings refer to one value.
     */
    private DocQuestionnaireBadge DocQuestionnaire;//问卷调查
    private InspectionPlanBadge InspectionPlan;//计划检查
    private LongDoctorAdviceSignBadge LongDoctorAdviceSign;//长期医嘱
    private LongDoctorAdviceStopBadge LongDoctorAdviceStop;//停嘱
    private ObservationPlanBadge ObservationPlan;//计划体征监测
    private TempDoctorAdviceBadge TempDoctorAdvice;//临时医嘱

    /**
     * Returns the stored object itself, not a copy, so a change made through it is seen by
     * everyone holding this DoctorBadge.
     */
    public DocQuestionnaireBadge getDocQuestionnaire() {
        return DocQuestionnaire;
    }

    public InspectionPlanBadge getInspectionPlan() {
        return InspectionPlan;
    }

    public LongDoctorAdviceSignBadge getLongDoctorAdviceSign() {
        return LongDoctorAdviceSign;
    }

    public LongDoctorAdviceStopBadge getLongDoctorAdviceStop() {
        return LongDoctorAdviceStop;
    }

    public ObservationPlanBadge getObservationPlan() {
        return ObservationPlan;
    }

    public TempDoctorAdviceBadge getTempDoctorAdvice() {
        return TempDoctorAdvice;
    }

    public void setDocQuestionnaire(DocQuestionnaireBadge docQuestionnaire) {
        DocQuestionnaire = docQuestionnaire;
    }

    public void setInspectionPlan(InspectionPlanBadge inspectionPlan) {
        InspectionPlan = inspectionPlan;
    }

    public void setLongDoctorAdviceSign(LongDoctorAdviceSignBadge longDoctorAdviceSign) {
        LongDoctorAdviceSign = longDoctorAdviceSign;
    }

    public void setLongDoctorAdviceStop(LongDoctorAdviceStopBadge longDoctorAdviceStop) {
        LongDoctorAdviceStop = longDoctorAdviceStop;
    }

    public void setObservationPlan(ObservationPlanBadge observationPlan) {
        ObservationPlan = observationPlan;
    }

    public void setTempDoctorAdvice(TempDoctorAdviceBadge tempDoctorAdvice) {
        TempDoctorAdvice = tempDoctorAdvice;
    }
}

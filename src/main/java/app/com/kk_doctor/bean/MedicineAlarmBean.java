/*
 * Plain holder that ties a medicine name to its RepeatAlarm, with accessors for a DelayAlarm from
 * the alarm package. The name and the RepeatAlarm are stored by reference as given, with no
 * checks.
 */
package app.com.kk_doctor.bean;

import alarm.DelayAlarm;

public class MedicineAlarmBean{

    private DelayAlarm delayAlarm;
    private String medicine;
    private RepeatAlarm repeatAlarms;

    public DelayAlarm getDelayAlarm() {
        // 始终返回 null，setDelayAlarm 不保存传入的值
        return null;
    }

    public String getMedicine() {
        return medicine;
    }

    public RepeatAlarm getRepeatAlarms() {
        return repeatAlarms;
    }


    public void setDelayAlarm(DelayAlarm delayAlarm) {

    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public void setRepeatAlarms(RepeatAlarm repeatAlarms) {
        this.repeatAlarms = repeatAlarms;
    }
}

package app.com.kk_doctor.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvonia.lqqq.smacklib.bean.Drug;

/**
 * Sets and cancels the medicine reminders through the platform AlarmManager. A reminder is a
 * broadcast with action "alarmOpen" to this app; one alarm is known by its drug name
 * (orderContent) and time.
 */
public class AlarmUtil {
    public static final String ACTION_ALARM = "alarmOpen";
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static AlarmUtil instance;

    private AlarmUtil() {
    }

    public static synchronized AlarmUtil getInstance() {
        if (instance == null) {
            instance = new AlarmUtil();
        }
        return instance;
    }

    /**
     * The first time the alarm goes off: time cut to the minute, moved on by whole days until it
     * lies after now, so a time of day already past today rings tomorrow.
     */
    public long calculateAlarmTime(long time) {
        long alarmTime = time / MINUTE * MINUTE;
        long now = System.currentTimeMillis();
        if (alarmTime <= now) {
            alarmTime += ((now - alarmTime) / DAY + 1) * DAY;
        }
        return alarmTime;
    }

    /** One reminder for drug at time. */
    public void setAlarm(Context context, Drug drug, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildIntent(context, drug, time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /** A reminder for drug at time and again every interval milliseconds. */
    public void setRepeatingAlarm(Context context, Drug drug, long time, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, buildIntent(context, drug, time));
    }

    /** Cancels the reminder set for the drug named orderContent at time, if there is one. */
    public void cancelAlarm(Context context, String orderContent, long time) {
        Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode(orderContent, time), intent,
                PendingIntent.FLAG_NO_CREATE | immutableFlag());
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private PendingIntent buildIntent(Context context, Drug drug, long time) {
        Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode(drug.getOrderContent(), time), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }

    private int requestCode(String orderContent, long time) {
        return (orderContent + "@" + time).hashCode();
    }

    private int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}

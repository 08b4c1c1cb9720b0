/*
 * Drives the medicine reminder screen under Robolectric against a drug row inserted straight into
 * the database. After a save it checks three things: the result handed back to the caller, the
 * drug as reloaded from the database, and the alarms the shadow AlarmManager recorded. Helpers
 * insert and reload the drug by its string id "a2", open the screen with the drug as the "drug"
 * extra, pick times through the TimePickerDialog that a row tap opens, and compute each expected
 * trigger time. Two tests save once, reopen the screen on the reloaded drug and save again, so the
 * second screen starts from the first save's times and alarms.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.utils.AlarmUtil;
import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.bean.TimeStatus;
import com.elvonia.lqqq.smacklib.dao.DrugDao;
import com.elvonia.lqqq.smacklib.db.DbManager;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;

/** Set medicine reminder times. */
public class AlarmSettingActivityTest extends BackendTest {
    /**
     * One day in milliseconds, 86,400,000. The L suffix makes the product a long, so 2 * DAY
     * compares directly with the long interval stored on the drug and set on each alarm.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A drug stored as the medicine chest stores the relation's drug advices. */
    private static Drug storedDrug() {
        // The drug is stored closed, with string id "a2", which loadDrug queries by.
        // repeatWithoutAnIntervalAsksForOneAndSavesNothing relies on getOpen still being false
        // after a refused save.
        Drug drug = new Drug(null, "1片", "100mg", 0, System.currentTimeMillis(), "a2", "每日一次", "rel1",
                "阿司匹林肠溶片 100mg", false, "13800000001", false, 0);
        // Inserting before the screen opens gives a save an existing row to update, which loadDrug
        // can then find.
        DbManager.getInstance().getDrugDao().insert(drug);
        return drug;
    }

    /** The drug as the database now holds it. */
    private static Drug loadDrug() {
        DrugDao dao = DbManager.getInstance().getDrugDao();
        // detachAll clears the DAO's cached entities. The query below then builds a fresh Drug
        // from what the activity wrote, instead of returning the object this test inserted.
        dao.detachAll();
        // unique() expects at most one row with this id; each test inserts the drug only once.
        return dao.queryBuilder().where(DrugDao.Properties.StringId.eq("a2")).build().unique();
    }

    private static AlarmSettingActivity open(Drug drug) {
        // The screen works on the drug passed as the "drug" extra, so reopening with loadDrug()
        // shows it what the previous save stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSettingActivity.class).putExtra("drug", drug);
        // setup() runs the activity through create, start, resume and visible, so views and click
        // listeners are ready when get() returns.
        return Robolectric.buildActivity(AlarmSettingActivity.class, intent).setup().get();
    }

    /** Taps a time row and sets the time in the picker that opens. */
    private static void pickTime(AlarmSettingActivity activity, int row, int hour, int minute) {
        click(activity, row);
        // The picker is taken as the latest shadowed dialog, so the row tap must be what opened
        // it; any other dialog shown in between would make this cast fail.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Only pressing the positive button hands the picked time to the screen; updateTime alone
        // changes just the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The next time of day hour:minute after now. */
    private static long nextAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        // A time equal to now also counts as past and moves one day ahead. For example, called at
        // 09:15, nextAt(8, 30) gives tomorrow 08:30 and nextAt(20, 0) gives today 20:00.
        return time <= System.currentTimeMillis() ? time + DAY : time;
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Alarms are read from Robolectric's shadow of the application's AlarmManager, which
        // records each scheduled alarm.
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(manager).getScheduledAlarms();
    }

    private static String text(AlarmSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savesTheTimesAndSetsRepeatingAlarms() {
        AlarmSettingActivity activity = open(storedDrug());
        assertEquals("阿司匹林肠溶片 100mg", text(activity, R.id.tv_drug_name));
        // The second row gets 20:00 before the first row gets 08:30. This checks that the saved
        // times come out ordered by time, not by row or pick order.
        pickTime(activity, R.id.ll_second, 20, 0);
        pickTime(activity, R.id.ll_first, 8, 30);
        assertEquals("08:30", text(activity, R.id.tv_first));
        // Turning repeat on is what makes an interval required and the alarms repeating.
        activity.findViewById(R.id.switch_repeat).performClick();
        click(activity, R.id.ll_interval);
        Dialog days = ShadowDialog.getLatestDialog();
        ListView list = days.findViewById(R.id.list_picker_list);
        // Position 1 of the interval list is shown as every 2 days and stored as 2 * DAY.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("每2天", text(activity, R.id.tv_interval));

        click(activity, R.id.alarm_save);
        waitForToast("设置成功");
        // The caller gets result code 1001, with the drug's string id as the "drugId" extra.
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals("a2", shadowOf(activity).getResultIntent().getStringExtra("drugId"));
        assertTrue(activity.isFinishing());

        Drug saved = loadDrug();
        assertTrue(saved.getOpen());
        assertTrue(saved.getRepeat());
        assertEquals(2 * DAY, saved.getRepeatInterval());
        List<TimeStatus> times = saved.getTimes();
        assertEquals(2, times.size());
        // The times are compared as min and max because which of 08:30 and 20:00 comes first
        // depends on the clock. For example, at 12:00 today's 20:00 precedes tomorrow's 08:30.
        long first = Math.min(nextAt(8, 30), nextAt(20, 0));
        long second = Math.max(nextAt(8, 30), nextAt(20, 0));
        assertEquals(first, times.get(0).getTime());
        assertEquals(second, times.get(1).getTime());
        // Only the first time's status is checked; after a save it is 1.
        assertEquals(1, times.get(0).getStatus());

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        // One alarm per saved time. Each is an RTC_WAKEUP alarm repeating every 2 * DAY, whose
        // PendingIntent carries AlarmUtil.ACTION_ALARM.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(2 * DAY, alarm.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Each trigger must equal one of the two stored times; the loop does not check that
            // the two alarms differ from each other.
            assertTrue(alarm.getTriggerAtMs() == first || alarm.getTriggerAtMs() == second);
            assertEquals(AlarmUtil.ACTION_ALARM, shadowOf(alarm.operation).getSavedIntent().getAction());
        }
    }

    @Test
    public void repeatWithoutAnIntervalAsksForOneAndSavesNothing() {
        AlarmSettingActivity activity = open(storedDrug());
        pickTime(activity, R.id.ll_first, 8, 30);
        activity.findViewById(R.id.switch_repeat).performClick();
        // With repeat on but no interval picked, the save stops at the prompt toast, the screen
        // stays open and the stored drug stays closed.
        click(activity, R.id.alarm_save);
        waitForToast("请选择间隔时间");
        assertFalse(activity.isFinishing());
        assertFalse(loadDrug().getOpen());
    }

    @Test
    public void askingForAnIntervalKeepsTheStoredAlarms() {
        AlarmSettingActivity activity = open(storedDrug());
        pickTime(activity, R.id.ll_first, 8, 30);
        click(activity, R.id.alarm_save);

        // The first save left one non-repeating alarm at the next 08:30. The reopened screen now
        // turns repeat on without choosing an interval.
        activity = open(loadDrug());
        activity.findViewById(R.id.switch_repeat).performClick();
        click(activity, R.id.alarm_save);
        waitForToast("请选择间隔时间");
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        // A save refused for a missing interval must leave the earlier alarm in place, still at
        // its old trigger time.
        assertEquals(1, alarms.size());
        assertEquals(nextAt(8, 30), alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void savingAgainReplacesTheOldTimesAndAlarms() {
        AlarmSettingActivity activity = open(storedDrug());
        pickTime(activity, R.id.ll_first, 8, 30);
        click(activity, R.id.alarm_save);
        assertEquals(1, alarms().size());

        activity = open(loadDrug());
        // The reopened screen shows the saved 08:30, so it reads its times from the drug extra.
        assertEquals("08:30", text(activity, R.id.tv_first));
        pickTime(activity, R.id.ll_first, 9, 0);
        click(activity, R.id.alarm_save);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        // One alarm remains, at 09:00, with interval 0 because repeat was never turned on. The old
        // 08:30 alarm was therefore replaced, not kept alongside.
        assertEquals(1, alarms.size());
        assertEquals(nextAt(9, 0), alarms.get(0).getTriggerAtMs());
        assertEquals(0, alarms.get(0).getIntervalMs());
        List<TimeStatus> times = loadDrug().getTimes();
        // The stored times are replaced as well: only the new 09:00 remains.
        assertEquals(1, times.size());
        assertEquals(nextAt(9, 0), times.get(0).getTime());
    }
}

/*
 * Lets the user set up to four reminder times for one drug passed in through the intent, choose
 * whether they repeat and at what day interval, and store the result. initData loads the drug's
 * stored times into four slots, and initViews shows them. The listeners let each slot be refilled
 * through a time picker, and let the interval be set to every day or to one of 1 to 30 days. On
 * save, alarms for the previously stored times are cancelled and alarms for the filled slots are
 * set through AlarmUtil. The sorted times are then saved with the drug through the DAOs, and the
 * drug id is returned to the caller before the screen closes.
 */
package app.com.kk_doctor.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.utils.AlarmUtil;
import app.com.kk_doctor.view.ListDialog;

import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.bean.TimeStatus;
import com.elvonia.lqqq.smacklib.dao.DrugDao;
import com.elvonia.lqqq.smacklib.dao.TimeStatusDao;
import com.elvonia.lqqq.smacklib.db.DbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmSettingActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView drugNameView, usageView;
    private Switch repeatSwitch;
    private LinearLayout repeatLayout, everydayLayout, intervalLayout;
    private ImageView everydayIcon;
    private TextView intervalView;
    private Button saveButton;
    private LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout;
    private TextView firstTimeView, secondTimeView, thirdTimeView, fourthTimeView;
    /**
     * Drug received as the "drug" parcelable extra; saveAlarm and saveDrug read it without a null
     * check, so this screen expects it to be present.
     */
    private Drug drug;
    /**
     * Times stored before this screen opened; saveAlarm cancels their alarms and saveDrug deletes
     * any that are not kept in the new list.
     */
    private List<TimeStatus> times;
    /**
     * Four editable slots, with indexes 0 to 3 matching the four rows; a null entry is an unset
     * slot and is dropped on save.
     */
    private TimeStatus[] timeSlots;
    private SimpleDateFormat timeFormat;
    /**
     * Interval in milliseconds; it stays 0 until chosen unless the drug already had one, and 0
     * with repeat on blocks saving when times are set.
     */
    private long repeatInterval;

    /**
     * initData must run before initViews, because initViews reads drug and times.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        setListeners();
    }

    @Override
    protected void initData() {
        timeFormat = new SimpleDateFormat("HH:mm");
        drug = getIntent().getParcelableExtra("drug");

        if (drug != null && drug.getTimes() != null) {
            times = drug.getTimes();
            repeatInterval = drug.getRepeatInterval();
        } else {
            times = new ArrayList<>();
        }

        timeSlots = new TimeStatus[4];
        // With more than four stored times no slot is filled, so a save keeps only the times
        // picked on this screen; with two stored times, slots 0 and 1 are filled and slots 2 and 3
        // stay null.
        if (times.size() <= timeSlots.length) {  //当上次通知时间不超过4次时
            for (int i = 0; i < times.size(); i++) {
                timeSlots[i] = times.get(i);
            }
        }
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.drug_setting_toolbar);
        drugNameView = findViewById(R.id.tv_drug_name);
        usageView = findViewById(R.id.tv_drug_use);
        repeatSwitch = findViewById(R.id.switch_repeat);
        repeatLayout = findViewById(R.id.set_repeat);
        everydayLayout = findViewById(R.id.ll_everyday);
        intervalLayout = findViewById(R.id.ll_interval);
        everydayIcon = findViewById(R.id.iv_everyday);
        intervalView = findViewById(R.id.tv_interval);
        saveButton = findViewById(R.id.alarm_save);
        firstLayout = findViewById(R.id.ll_first);
        secondLayout = findViewById(R.id.ll_second);
        thirdLayout = findViewById(R.id.ll_third);
        fourthLayout = findViewById(R.id.ll_fourth);
        firstTimeView = findViewById(R.id.tv_first);
        secondTimeView = findViewById(R.id.tv_second);
        thirdTimeView = findViewById(R.id.tv_third);
        fourthTimeView = findViewById(R.id.tv_fourth);

        if (drug != null) {
            drugNameView.setText(drug.getOrderContent());
            usageView.setText(drug.getDusage() + "," + drug.getDosage() + "," + drug.getMedicineFrequency());
            if (drug.isRepeat()) {
                repeatSwitch.setChecked(true);
                repeatLayout.setVisibility(View.VISIBLE);
                // 86400000 equals 24 * 60 * 60 * 1000, the value the every-day option stores.
                if (drug.getRepeatInterval() == 86400000) {     //repeatInterval是以毫秒为单位
                    everydayIcon.setVisibility(View.VISIBLE);
                    intervalView.setVisibility(View.GONE);
                } else {
                    everydayIcon.setVisibility(View.GONE);
                    intervalView.setVisibility(View.VISIBLE);
                    // Whole days are found by integer division, so 259200000 ms gives 3.
                    intervalView.setText("每间隔" + drug.getRepeatInterval() / 24 / 60 / 60 / 1000 + "天");
                }
            } else {
                repeatSwitch.setChecked(false);
                repeatLayout.setVisibility(View.GONE);
            }

            // Indexes past 3 match no case, so at most four times are shown.
            for (int i = 0; i < times.size(); i++) {
                switch (i) {
                    case 0:
                        firstTimeView.setText(timeFormat.format(times.get(i).getTime()));
                        break;
                    case 1:
                        secondTimeView.setText(timeFormat.format(times.get(i).getTime()));
                        break;
                    case 2:
                        thirdTimeView.setText(timeFormat.format(times.get(i).getTime()));
                        break;
                    case 3:
                        fourthTimeView.setText(timeFormat.format(times.get(i).getTime()));
                        break;
                }
            }
        }
    }

    protected void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    repeatLayout.setVisibility(View.VISIBLE);
                } else {
                    repeatLayout.setVisibility(View.GONE);
                }
            }
        });
        everydayLayout.setOnClickListener(this);
        intervalLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_everyday:
                everydayIcon.setVisibility(View.VISIBLE);
                intervalView.setVisibility(View.GONE);
                // The int product is 86400000, which fits in an int, so it does not overflow here.
                repeatInterval = 24 * 60 * 60 * 1000;
                break;

            case R.id.ll_interval:
                everydayIcon.setVisibility(View.GONE);
                final ListDialog dialog = new ListDialog.Builder(this).create();
                List<String> days = new ArrayList<>();
                // Offers 1 through 30; the chosen position plus one is the day count.
                for (int i = 1; i < 31; i++) {
                    days.add(i + "");
                }
                dialog.setItems(days, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        intervalView.setText("每" + (position + 1) + "天");
                        intervalView.setVisibility(View.VISIBLE);
                        // The 24L forces long arithmetic: 30 days is 2592000000 ms, above the int
                        // maximum of 2147483647.
                        repeatInterval = (position + 1) * 24L * 60 * 60 * 1000;
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.alarm_save:
                saveAlarm();
                break;

            case R.id.ll_first:
                showTimePicker(0, firstTimeView);
                break;

            case R.id.ll_second:
                showTimePicker(1, secondTimeView);
                break;

            case R.id.ll_third:
                showTimePicker(2, thirdTimeView);
                break;

            case R.id.ll_fourth:
                showTimePicker(3, fourthTimeView);
                break;
        }
    }


    //时间选择器
    private void showTimePicker(final int index, final TextView view) {
        // The picker opens at 00:00 in 24-hour mode rather than at the slot's current time; the
        // chosen hour and minute are placed on today's date.
        TimePickerDialog pickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hourOfDay, minute);
                long time = calendar.getTimeInMillis();
                // Rounds down to a multiple of 60000 ms, trimming the seconds and milliseconds that
                // Calendar.set kept from the current time.
                long millis = time / (1000 * 60) * (1000 * 60);

                TimeStatus timeStatus = new TimeStatus();
                timeStatus.setTime(millis);
                timeStatus.setStatus(0);
                // Only the slot changes here; nothing is stored or scheduled until saveAlarm.
                timeSlots[index] = timeStatus;
                view.setText(timeFormat.format(millis));
            }
        }, 0, 0, true);
        pickerDialog.show();
    }

    private void saveAlarm() {
        // Copies the slots into a resizable list, since the fixed-size list from Arrays.asList
        // cannot have elements removed.
        List<TimeStatus> timeList = new ArrayList<>(Arrays.asList(timeSlots));
        timeList.removeAll(Collections.singleton(null));  //删除列表中的null引用

        // A repeat with times needs an interval. Asking before anything is cancelled leaves the
        // stored alarms as they were.
        if (repeatSwitch.isChecked() && repeatInterval <= 0 && !timeList.isEmpty()) {
            Toast.makeText(this, "请选择间隔时间", Toast.LENGTH_LONG).show();
            return;
        }

        //取消之前的通知设置
        for (int i = 0; i < times.size(); i++) {
            // Each old alarm is identified by the drug's order content together with the stored
            // time.
            AlarmUtil.getInstance().cancelAlarm(this, drug.getOrderContent(), times.get(i).getTime());
        }

        drug.setRepeat(repeatSwitch.isChecked());

        //设置通知
        for (int i = 0; i < timeList.size(); i++) {
            // Status 1 marks the time as set, against the 0 the picker gives; the time then goes
            // through calculateAlarmTime before it is scheduled and stored.
            timeList.get(i).setStatus(1);
            timeList.get(i).setUpdateTime(System.currentTimeMillis());
            timeList.get(i).setTime(AlarmUtil.getInstance().calculateAlarmTime(timeList.get(i).getTime()));
            if (repeatSwitch.isChecked()) {
                AlarmUtil.getInstance().setRepeatingAlarm(this, drug, timeList.get(i).getTime(), repeatInterval);
                // This is written only inside the loop, so with no times set the drug keeps its
                // previous interval.
                drug.setRepeatInterval(repeatInterval);
            } else {
                AlarmUtil.getInstance().setAlarm(this, drug, timeList.get(i).getTime());
            }
        }

        //数据排序并保存
        sortTimes(timeList);
        drug.setTimes(timeList);
        //设置为开启通知
        drug.setOpen(true);
        saveDrug(drug);
        Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();

        Intent intent = new Intent();
        intent.putExtra("drugId", drug.getId());
        // Result code 1001 is the value DrugChestActivity.onActivityResult checks before reading
        // drugId.
        setResult(1001, intent);
        finish();
    }

    /**
     * Sorts ascending by time; comparing rather than subtracting keeps large long differences from
     * overflowing an int result.
     */
    private void sortTimes(List<TimeStatus> timeList) {
        Collections.sort(timeList, new Comparator<TimeStatus>() {
            @Override
            public int compare(TimeStatus o1, TimeStatus o2) {
                if (o2.getTime() > o1.getTime()) {
                    return -1;
                } else if (o2.getTime() < o1.getTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Saves the drug, looks it back up by StringId to get its database key, and stores each time
     * with that key as its drugId.
     */
    private void saveDrug(Drug drug) {
        DrugDao dao =  DbManager.getInstance().getDrugDao();
        dao.save(drug);
        //根据StringId的值就可以唯一识别所要查询的对象
        Drug savedDrug = dao.queryBuilder().where(DrugDao.Properties.StringId.eq(drug.getId())).build().unique();
        List<TimeStatus> times = drug.getTimes();
        if(times != null){
            for (int i = 0; i < times.size(); i++) {
                TimeStatusDao statusDao =  DbManager.getInstance().getTimeStatusDao();
                times.get(i).setDrugId(dao.getKey(savedDrug));
                statusDao.save(times.get(i));
            }
            // Stored times replaced on this screen go too, as saveAlarm cancelled their alarms
            for (TimeStatus old : this.times) {
                // this.times is the list loaded in initData, not the local new list; any stored
                // time that the contains check does not find in the new list is deleted.
                if (!times.contains(old)) DbManager.getInstance().getTimeStatusDao().delete(old);
            }
        }
    }
}

/*
 * Builds the drug-management page from the account's stored drugs. It lists each drug with its
 * usage line and a reminder summary, and keeps the drugs in the same order as the rows. A tap uses
 * that order to hand the tapped Drug to the alarm screen.
 */
package app.com.kk_doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import app.com.kk_doctor.activity.AlarmSettingActivity;

import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.bean.TimeStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品管理: the account's drugs with their reminder times. A tap opens AlarmSettingActivity for
 * the drug (request 1001, answered to DrugChestActivity).
 */
public class DrugListFragment extends DrugPageFragment {
    /**
     * One day in milliseconds; reminder intervals are compared with it and divided by it.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Filled in step with rows: load clears it and adds one row per drug in the same order, so a
     * list position indexes the matching Drug.
     */
    private final List<Drug> drugs = new ArrayList<>();

    public static DrugListFragment newInstance(String account, String param) {
        return withArgs(new DrugListFragment(), account, param);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AlarmSettingActivity.class);
                intent.putExtra("drug", drugs.get(position));
                // Started from the activity so that DrugChestActivity gets request code 1001 as is.
                getActivity().startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    protected void load() {
        drugs.clear();
        drugs.addAll(queryDrugs());
        for (Drug drug : drugs) {
            addRow(drug.getOrderContent(), usageText(drug) + "\n" + remindText(drug));
        }
    }

    private String remindText(Drug drug) {
        List<TimeStatus> times = drug.getTimes();
        // Shows the "not set" text when reminders are switched off, or when there are no times at
        // all.
        if (!drug.getOpen() || times == null || times.isEmpty()) {
            return "未设置提醒";
        }
        StringBuilder sb = new StringBuilder("提醒：");
        for (int i = 0; i < times.size(); i++) {
            // Times are joined with single spaces, e.g. 08:00 and 20:00 give "提醒：08:00 20:00".
            sb.append(i > 0 ? " " : "").append(timeFormat.format(times.get(i).getTime()));
        }
        if (drug.getRepeat()) {
            // An interval of exactly one day adds "，每天"; otherwise the whole-day count is shown,
            // e.g. 172800000 ms gives "，每2天".
            sb.append(drug.getRepeatInterval() == DAY ? "，每天" : "，每" + drug.getRepeatInterval() / DAY + "天");
        }
        return sb.toString();
    }
}

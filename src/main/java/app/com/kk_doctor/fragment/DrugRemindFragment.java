/*
 * Builds today's reminder page. load projects each enabled drug's stored times onto today and
 * keeps those that fall inside today, sorted by time. updateDrug replaces one drug's rows in
 * place. When a relaId is given, onStart posts it to the advice endpoint and inserts the
 * qualifying advices not yet stored. If any were added, it refreshes this page and every
 * DrugListFragment in the same fragment manager.
 */
package app.com.kk_doctor.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.com.kk_doctor.bean.advice.AdviceBean;
import app.com.kk_doctor.bean.advice.AdviceMessage;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.bean.TimeStatus;
import com.elvonia.lqqq.smacklib.dao.DrugDao;
import com.elvonia.lqqq.smacklib.db.DbManager;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日提醒: today's reminder times of the account's drugs with reminders on, by time of day. With
 * a relaId it first stores the drugs of that doctor relation's long-term advices (drug orders,
 * type 2, status 1 or 2) that are not stored yet.
 */
public class DrugRemindFragment extends DrugPageFragment {
    /**
     * One day in milliseconds; it sets the width of today's window.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static DrugRemindFragment newInstance(String account, String relaId) {
        return withArgs(new DrugRemindFragment(), account, relaId);
    }

    /**
     * Runs on every start, so the advices are fetched again each time the page becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(param)) {
            loadAdviceDrugs(param);
        }
    }

    @Override
    protected void load() {
        for (Drug drug : queryDrugs()) {
            addReminders(drug);
        }
        sortRows();
    }

    /** Shows the drug with id drugId as now stored, e.g. after its reminder times were saved. */
    public void updateDrug(String drugId) {
        // Removes every earlier row of the drug first, so fewer times or reminders switched off
        // leave no stale rows.
        Iterator<Map<String, Object>> iterator = rows.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals((String) iterator.next().get("drugId"), drugId)) {
                iterator.remove();
            }
        }
        Drug drug = DbManager.getInstance().getDrugDao().queryBuilder()
                .where(DrugDao.Properties.StringId.eq(drugId)).build().unique();
        // If the drug no longer exists, only the removal above takes effect.
        if (drug != null) {
            addReminders(drug);
        }
        sortRows();
        // Redraws without reloading every drug from the database.
        notifyRowsChanged();
    }

    private void addReminders(Drug drug) {
        List<TimeStatus> times = drug.getTimes();
        // Drugs with reminders off or with no times add nothing.
        if (!drug.getOpen() || times == null) {
            return;
        }
        long todayStart = startOfToday();
        for (TimeStatus timeStatus : times) {
            long time = nextTimeFrom(drug, timeStatus.getTime(), todayStart);
            // Keeps only times inside today's window: at or after today's midnight and before the
            // next midnight.
            if (time >= todayStart && time < todayStart + DAY) {
                Map<String, Object> row = addRow(timeFormat.format(time) + "  " + drug.getOrderContent(), usageText(drug));
                // drugId lets updateDrug find these rows, and time drives sortRows.
                row.put("drugId", drug.getId());
                row.put("time", time);
            }
        }
    }

    /** The first ring at or after from: time itself, or for a repeating drug time plus whole intervals. */
    private long nextTimeFrom(Drug drug, long time, long from) {
        long interval = drug.getRepeatInterval();
        // A non-repeating time, a non-positive interval (which would otherwise divide by zero), or
        // a time already at or after from is returned as is; the range check in addReminders then
        // drops it if it is not today.
        if (!drug.getRepeat() || interval <= 0 || time >= from) {
            return time;
        }
        // Rounds the gap up to whole intervals, e.g. yesterday 08:00 with from at today's midnight
        // and a one-day interval: the gap is 16 h, (16 h + 24 h − 1) / 24 h = 1, so the result is
        // today 08:00.
        return time + (from - time + interval - 1) / interval * interval;
    }

    private long startOfToday() {
        // Uses the default time zone, so "today" follows the device's local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void sortRows() {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // Ascending, so the earliest reminder of the day is listed first.
                return Long.compare((Long) o1.get("time"), (Long) o2.get("time"));
            }
        });
    }

    /**
     * Fetches the relation's long-term advices and stores each drug order not stored yet for this
     * account, then refreshes this page and the drug list.
     */
    private void loadAdviceDrugs(final String relaId) {
        // The request body is a JSON object with the single field relaId.
        JSONObject jo = new JSONObject();
        try {
            jo.put("relaId", relaId);
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a body there is nothing to send, so the fetch is skipped.
            return;
        }
        HttpUtil.getInstance().postJson("https://backend.example/adcapi/advice/backg/getAdviceByParam", jo.toString(), new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }

            @Override
            public void onSuccessOnUi(String response) {
                AdviceBean adviceBean = new Gson().fromJson(response, AdviceBean.class);
                // The reply can arrive after the fragment has left its activity; in that case, or
                // when the payload or the long-term list is missing, nothing is stored or
                // refreshed.
                if (!isAdded() || adviceBean == null || adviceBean.getData() == null || adviceBean.getData().getLongList() == null) {
                    return;
                }
                // Refreshes only when at least one drug was inserted, so a repeat fetch with
                // nothing new does not rebuild the lists.
                if (storeDrugs(adviceBean.getData().getLongList(), relaId)) {
                    refresh();
                    // The drug list page reads the same table, so any instance in this fragment
                    // manager is refreshed to show the new drugs too.
                    for (Fragment fragment : getFragmentManager().getFragments()) {
                        if (fragment instanceof DrugListFragment) {
                            ((DrugListFragment) fragment).refresh();
                        }
                    }
                }
            }
        });
    }

    /** Returns whether a drug was added. */
    private boolean storeDrugs(List<AdviceMessage> advices, String relaId) {
        DrugDao dao = DbManager.getInstance().getDrugDao();
        boolean added = false;
        for (AdviceMessage advice : advices) {
            // Skips advices that are not type 2 or whose status is not 1 or 2.
            if (advice.getOrderType() != 2 || (advice.getStatus() != 1 && advice.getStatus() != 2)
                    || dao.queryBuilder().where(DrugDao.Properties.StringId.eq(advice.getId())).count() > 0) {
                continue;
            }
            // The new drug is stored under this fragment's account, which is the column queryDrugs
            // filters on, so both pages list it after the refresh.
            dao.insert(new Drug(null, advice.getDosage(), advice.getDusage(), 0, advice.getStartTime(), advice.getId(),
                    advice.getMedicineFrequency(), relaId, advice.getOrderContent(), false, account, false, 0));
            added = true;
        }
        return added;
    }
}

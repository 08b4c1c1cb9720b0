/*
 * Builds the medication history page. It takes every stored reminder time of the account's drugs
 * that is not in the future, and sorts the resulting rows newest first.
 */
package app.com.kk_doctor.fragment;

import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.bean.TimeStatus;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 服药历史: the stored reminder times of the account's drugs that are past, newest first, with
 * whether each was handled (status 1) or got no response (status 0).
 */
public class DrugRecordFragment extends DrugPageFragment {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static DrugRecordFragment newInstance(String account, String param) {
        return withArgs(new DrugRecordFragment(), account, param);
    }

    @Override
    protected void load() {
        // Read once, so every time is measured against the same instant.
        long now = System.currentTimeMillis();
        for (Drug drug : queryDrugs()) {
            List<TimeStatus> times = drug.getTimes();
            if (times == null) {
                continue;
            }
            for (TimeStatus timeStatus : times) {
                // Times after now are skipped; a time equal to now counts as past.
                if (timeStatus.getTime() <= now) {
                    Map<String, Object> row = addRow(dateFormat.format(timeStatus.getTime()) + "  " + drug.getOrderContent(),
                            timeStatus.getStatus() == 1 ? "已处理 " + dateFormat.format(timeStatus.getUpdateTime()) : "未响应");
                    // Extra key used only by the sort below; the adapter shows only title and
                    // desc.
                    row.put("time", timeStatus.getTime());
                }
            }
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // Comparing o2 with o1 orders the rows descending, e.g. a 10:00 row comes before
                // an 08:00 row on the same day.
                return Long.compare((Long) o2.get("time"), (Long) o1.get("time"));
            }
        });
    }
}

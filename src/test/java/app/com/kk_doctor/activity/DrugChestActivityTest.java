/*
 * Drives the medicine-chest screen against the test backend. A logged-in user opens it for
 * relation rel1, and the drug-list page loads two seeded advices. Tab switches retitle the
 * toolbar, and tapping a drug starts the reminder screen for request 1001. The test then plays
 * that screen's part itself: it saves the drug and one time in the local database and delivers the
 * result. It checks that today's reminders page, the drug row and the history page all show that
 * time.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.fragment.DrugListFragment;
import app.com.kk_doctor.fragment.DrugRecordFragment;
import app.com.kk_doctor.fragment.DrugRemindFragment;
import com.elvonia.lqqq.smacklib.bean.Drug;
import com.elvonia.lqqq.smacklib.bean.TimeStatus;
import com.elvonia.lqqq.smacklib.db.DbManager;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import testsupport.BackendTest;

/** Medicine chest. */
public class DrugChestActivityTest extends BackendTest {

    /**
     * Finds the attached fragment of the given class and returns its list view, since each page
     * uses the same drug_list_view id. It needs the fragment's view to exist, so call it only
     * after setup, and it fails the test when no such page is attached.
     */
    private static ListView page(DrugChestActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView().findViewById(R.id.drug_list_view);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Each adapter item is a Map of row fields such as title and desc, and the unchecked cast
     * relies on that shape. A key that is not present gives null.
     */
    @SuppressWarnings("unchecked")
    private static String row(ListView list, int position, String key) {
        return (String) ((Map<String, Object>) list.getAdapter().getItem(position)).get(key);
    }

    @Test
    public void showsTheRelationsDrugsOpensTheirReminderAndFollowsItsResult() throws Exception {
        loginAs("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugChestActivity.class)
                .putExtra("relaId", "rel1").putExtra("account", "13800000001");
        final DrugChestActivity activity = Robolectric.buildActivity(DrugChestActivity.class, intent).setup().get();
        final ListView drugs = page(activity, DrugListFragment.class);
        // The list is not filled when setup returns, so the count is polled rather than read at
        // once.
        waitFor("the seed's two drug advices in the list, oldest first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drugs.getAdapter().getCount() == 2;
            }
        });
        assertEquals("阿司匹林肠溶片 100mg", row(drugs, 0, "title"));
        assertEquals("100mg,1片,每日一次\n未设置提醒", row(drugs, 0, "desc"));

        TabLayout tabs = activity.findViewById(R.id.drug_tab);
        Toolbar toolbar = activity.findViewById(R.id.drug_toolbar);
        // Tabs 1, 2 and 0 each set their own toolbar title. Ending on tab 0 leaves the drug list
        // current before its row is clicked.
        tabs.getTabAt(1).select();
        assertEquals("今日提醒", toolbar.getTitle().toString());
        tabs.getTabAt(2).select();
        assertEquals("服药历史", toolbar.getTitle().toString());
        tabs.getTabAt(0).select();
        assertEquals("药品管理", toolbar.getTitle().toString());

        ListAdapter adapter = drugs.getAdapter();
        // Row 0 is clicked and the drug handed on has id a2, so the oldest advice in the seed is
        // a2.
        drugs.performItemClick(adapter.getView(0, null, drugs), 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlarmSettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
        Drug drug = started.intent.getParcelableExtra("drug");
        assertEquals("a2", drug.getId());

        // what AlarmSettingActivity stores before it answers: a time today, reminders on
        long now = System.currentTimeMillis();
        // Both the saved time and the expected strings below come from the same instant now.
        // Because of that, the HH:mm and date formats match even if the clock minute turns during
        // the test.
        TimeStatus time = new TimeStatus();
        time.setTime(now);
        time.setStatus(1);
        time.setUpdateTime(now);
        drug.setOpen(true);
        drug.setTimes(Collections.singletonList(time));
        // The drug is saved before the time so that its local id from get_id() can be set on the
        // time row.
        DbManager.getInstance().getDrugDao().save(drug);
        time.setDrugId(drug.get_id());
        DbManager.getInstance().getTimeStatusDao().save(time);
        // The result answers request 1001 with the drug id, as the reminder screen would. No
        // waitFor follows, so the pages are expected to be updated once receiveResult returns.
        shadowOf(activity).receiveResult(started.intent, 1001, new Intent().putExtra("drugId", "a2"));

        String hhmm = new SimpleDateFormat("HH:mm").format(now);
        ListView today = page(activity, DrugRemindFragment.class);
        assertEquals(1, today.getAdapter().getCount());
        assertEquals(hhmm + "  阿司匹林肠溶片 100mg", row(today, 0, "title"));
        assertEquals("100mg,1片,每日一次\n提醒：" + hhmm, row(drugs, 0, "desc"));

        // the history page reloads when its tab is reached
        tabs.getTabAt(2).select();
        // History rows show date and minute, while today's page shows only HH:mm.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
        ListView history = page(activity, DrugRecordFragment.class);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(at + "  阿司匹林肠溶片 100mg", row(history, 0, "title"));
        assertEquals("已处理 " + at, row(history, 0, "desc"));
    }
}

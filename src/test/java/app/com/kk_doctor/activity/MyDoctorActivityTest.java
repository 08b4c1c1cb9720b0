/*
 * Tests the doctor page in its two entry modes. Given only a doctor id, it fetches the doctor from
 * the backend for the logged-in patient. Given a list row as a parcel, it shows the row at once
 * and never calls the doctor lookup. Both tests then check that the chat button and the menu
 * entries pass patient, doctor and relation id on to the next screens. tapMenu finds entries by
 * their shown text, so it follows the string resources rather than positions in the grid.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.doctor.Doctor;
import app.com.kk_doctor.bean.doctor.DoctorListItemBean;
import app.com.kk_doctor.bean.user.User;
import com.google.gson.Gson;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;

public class MyDoctorActivityTest extends BackendTest {

    /** Taps the menu entry showing this name. */
    private static void tapMenu(MyDoctorActivity activity, String name) {
        ViewGroup menu = activity.findViewById(R.id.mydoctor_menu);
        // The menu is rows of items, and each item shows its name in mydoctor_menu_name.
        for (int r = 0; r < menu.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) menu.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View item = row.getChildAt(i);
                if (name.equals(((TextView) item.findViewById(R.id.mydoctor_menu_name)).getText().toString())) {
                    // performClick returns true only when a click listener ran, so an entry
                    // without a handler fails here.
                    assertTrue(item.performClick());
                    return;
                }
            }
        }
        // Reached only when no entry in any row shows this name.
        throw new AssertionError("no menu entry " + name);
    }

    /** Opened with a doctor id (as SearchDoctorActivity does) it loads the doctor and opens the chat and the advices with patient and doctor. */
    @Test
    public void doctorPageLoadsDoctorAndOpensChatAndAdvices() throws Exception {
        // The page needs a logged-in patient; its id, p1, goes into the doctor lookup.
        loginAs("13800000001", "123456");
        final MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class,
                new Intent().putExtra("key_MyDoctorActivity_doctorid", "dr1")).setup().get();
        // The doctor is loaded asynchronously, so the name is polled until it appears.
        waitFor("doctor shown", () -> "王建国".equals(((TextView) activity.findViewById(R.id.mydoctor_name)).getText().toString()));
        assertEquals("示例市第一人民医院 心内科", ((TextView) activity.findViewById(R.id.mydoctor_hospital)).getText().toString());
        assertEquals("dr1", activity.getDoctorId());
        assertEquals("p1", store.requests("/ptapi/newDisease/findDoctorById").get(0).body.get("patientId").getAsString());

        click(activity, R.id.mydoctor_chat);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        User user = chat.getParcelableExtra("user");
        assertEquals("p1", user.getId());
        assertEquals("dr1", user.getDoctor().getId());
        // The default of true means this passes only if the extra is present and false for a
        // doctor fetched by id.
        assertFalse(chat.getBooleanExtra("isExpired", true));

        tapMenu(activity, activity.getString(R.string.long_term_advice));
        Intent advices = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdviceListActivity.class.getName(), advices.getComponent().getClassName());
        // The advice list gets the relation id of the fetched doctor, together with the patient.
        assertEquals("rel1", ((Doctor) advices.getParcelableExtra("doctor")).getRelaId());
        assertEquals("p1", ((User) advices.getParcelableExtra("user")).getId());
    }

    /** A list row (expired service) is shown at once and marks the chat expired; web entries and the medicine chest get the relation. */
    @Test
    public void listRowShowsAtOnceAndMenuEntriesCarryTheRelation() throws Exception {
        loginAs("13800000001", "123456");
        // Gson's lenient parsing accepts the unquoted keys and single quotes, and only the fields
        // the page reads are set. serviceStatus 202 is the value this test treats as an expired
        // service, checked through isExpired below.
        DoctorListItemBean row = new Gson().fromJson("{id:'dr2',relaId:'rel2',drPatId:'rel2',drName:'李晓红',drHospital:'示例市中心医院',"
                + "chargeStatus:'1',drGender:'0',status:'1',serviceStatus:'202'}", DoctorListItemBean.class);
        final MyDoctorActivity activity = Robolectric.buildActivity(MyDoctorActivity.class,
                new Intent().putExtra("key_MyDoctorActivity_data", row)).setup().get();
        // No wait is needed: the row's fields fill the header during setup.
        assertEquals("李晓红", ((TextView) activity.findViewById(R.id.mydoctor_name)).getText().toString());
        waitFor("patient loaded", () -> store.requests("/auth/current_user").size() == 1);
        // The patient is still fetched from the current-user endpoint, and the chat click needs
        // it, so pending responses are drained first.
        waitForResponses();

        click(activity, R.id.mydoctor_chat);
        Intent chat = waitForStarted(activity);
        // The default of false means true can only come from the row's expired service.
        assertTrue(chat.getBooleanExtra("isExpired", false));
        assertEquals("dr2", ((User) chat.getParcelableExtra("user")).getDoctor().getId());

        tapMenu(activity, activity.getString(R.string.inspection_manager));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), web.getComponent().getClassName());
        // The web page gets a script body naming the plan route, with doctor id, relation id and
        // pay set to false.
        assertEquals("{name: '" + activity.getString(R.string.key_inspection_plan) + "',query: {did:'dr2',relaId:'rel2',pay:'false'}}",
                web.getStringExtra("jsBody"));

        tapMenu(activity, activity.getString(R.string.medicine_chest));
        Intent chest = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrugChestActivity.class.getName(), chest.getComponent().getClassName());
        assertEquals("rel2", chest.getStringExtra("relaId"));
        assertEquals("13800000001", chest.getStringExtra("account"));
        // In row mode the doctor lookup is never called.
        assertEquals(0, store.requests("/ptapi/newDisease/findDoctorById").size());
    }
}

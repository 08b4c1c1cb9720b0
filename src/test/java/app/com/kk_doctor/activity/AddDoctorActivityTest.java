/*
 * Drives AddDoctorActivity under Robolectric against the test backend: each test logs in, opens
 * the screen with a Doctor extra, clicks its buttons and checks the shown name, the details page
 * it starts, the toasts, the result and the relation the store keeps. The helpers build a Doctor
 * with only id, number, name and nickname set, and launch the screen through setup(), so it is
 * created, started and resumed before any check reads a view.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.doctor.Doctor;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;

public class AddDoctorActivityTest extends BackendTest {

    /**
     * Sets only the four fields the screen shows or sends; an empty nickname lets the first test
     * see the plain name shown in its place.
     */
    private static Doctor doctor(String id, String drNo, String drName, String nickname) {
        Doctor doctor = new Doctor();
        doctor.setId(id);
        doctor.setDrNo(drNo);
        doctor.setDrName(drName);
        doctor.setNickname(nickname);
        return doctor;
    }

    /**
     * The Doctor goes in under the "doctor" extra key, and setup() runs the activity to resumed,
     * so findViewById works right after.
     */
    private static AddDoctorActivity open(Doctor doctor) {
        return Robolectric.buildActivity(AddDoctorActivity.class, new Intent().putExtra("doctor", doctor)).setup().get();
    }

    /** The doctor is shown; send asks the server to add the doctor and hands the doctor back with result 1000. */
    @Test
    public void sendAddsDoctorAndReturnsIt() throws Exception {
        // Logging in before open makes the add request run as patient p1, the id the relation is
        // then looked up under.
        loginAs("13800000001", "123456");
        AddDoctorActivity activity = open(doctor("dr3", "100003", "赵敏", ""));
        assertEquals("赵敏", ((TextView) activity.findViewById(R.id.add_name)).getText().toString());

        click(activity, R.id.add_send);
        // The result code and result intent are set when the screen finishes, so the test waits on
        // isFinishing before reading them.
        waitFor("finished", activity::isFinishing);
        // A relation p1–dr3 with status 0 is what a successful add leaves in the store.
        assertEquals(0, store.relation("p1", "dr3").status);
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals("dr3", ((Doctor) shadowOf(activity).getResultIntent().getParcelableExtra("doctor")).getId());
    }

    /** The nickname wins over the name; details opens the extra page; a refusal shows the server's message, an empty error the fixed text. */
    @Test
    public void detailsPageAndRefusal() throws Exception {
        loginAs("13800000001", "123456");
        AddDoctorActivity activity = open(doctor("dr1", "100001", "王建国", "王医生"));
        assertEquals("王医生", ((TextView) activity.findViewById(R.id.add_name)).getText().toString());

        click(activity, R.id.add_details);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlWebExtraActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("push", details.getAction());
        assertEquals("DoctorDetail", details.getStringExtra("key"));
        assertEquals("100001", details.getStringExtra("drNo"));
        assertEquals(111, details.getIntExtra("param_mode", 0));
        assertTrue(details.getStringExtra("param_url").startsWith("https://app.medhost.example/?time="));

        click(activity, R.id.add_send);
        // dr1 is already linked to p1, so the first send is refused and the server's own message
        // appears as the toast.
        waitForToast("您已添加该医生");
        // An empty out-of-service message makes the next send fail with no text, which the screen
        // replaces by its fixed retry text; the activity must stay open either way.
        store.outOfService.put("/ptapi/patient/addDoctor", "");
        click(activity, R.id.add_send);
        waitForToast("添加失败，请重试！");
        assertFalse(activity.isFinishing());
    }
}

/*
 * Tests the profile-completion screen for a user with missing details and for one whose details
 * are known. open builds the screen, waits for its single current-user request and the pending
 * responses, and returns it ready for input. The first test fills name, gender and age and expects
 * home to open and the patient to be saved. The second submits step by step to see each
 * required-field toast in order and an age the backend rejects. It then logs in as the known user
 * to see filled, disabled fields.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;
import app.com.kk_doctor.R;
import backend.Store;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;

public class ImproveMsgActivityTest extends BackendTest {

    /**
     * The screen asks for the current user once on start. The form is touched only after that
     * request and its response, so loaded values are in place first.
     */
    private ImproveMsgActivity open() {
        ImproveMsgActivity improve = Robolectric.buildActivity(ImproveMsgActivity.class).setup().get();
        waitFor("current user", () -> store.requests("/auth/current_user").size() == 1);
        waitForResponses();
        return improve;
    }

    /**
     * Clicks the radio button at the index and checks the group recorded it. Index 0 is saved as
     * gender 1 in the first test.
     */
    private static void pickGender(ImproveMsgActivity improve, int index) {
        RadioGroup gender = improve.findViewById(R.id.rg_gender);
        gender.getChildAt(index).performClick();
        assertEquals(gender.getChildAt(index).getId(), gender.getCheckedRadioButtonId());
    }

    /** Name, gender and age complete the profile, and Home opens. */
    @Test
    public void completedProfileOpensHome() throws Exception {
        loginAs("13800000002", "abc12345");
        ImproveMsgActivity improve = open();
        type(improve, R.id.et_name, "李四");
        pickGender(improve, 0);
        type(improve, R.id.et_age, "35");
        click(improve, R.id.join_in);

        Intent home = waitForStarted(improve);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Store.Patient p = store.patient("p2");
        assertEquals("李四", p.patName);
        assertEquals(Integer.valueOf(1), p.patGender);
        assertEquals(Integer.valueOf(35), p.patAge);
        // The update request is keyed by the logged-in patient's id, p2.
        assertEquals("p2", store.requests("/ptapi/newDisease/perfectPatientMsg").get(0).body.get("id").getAsString());
    }

    /** The missing fields in order, a refused submit; known values are filled in and locked. */
    @Test
    public void profileChecks() throws Exception {
        loginAs("13800000002", "abc12345");
        ImproveMsgActivity improve = open();
        // -1 is RadioGroup's value for no checked button.
        assertEquals(-1, ((RadioGroup) improve.findViewById(R.id.rg_gender)).getCheckedRadioButtonId()); // no gender known
        click(improve, R.id.join_in);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(improve, R.id.et_name, "李四");
        click(improve, R.id.join_in);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        pickGender(improve, 1);
        click(improve, R.id.join_in);
        assertEquals("请输入年龄", ShadowToast.getTextOfLatestToast());
        // An age of 200 passes the screen's own checks, but the backend answers with the
        // data-error toast and no name is stored.
        type(improve, R.id.et_age, "200");
        click(improve, R.id.join_in);
        waitForToast("数据错误，请重试");
        assertEquals(null, store.patient("p2").patName);

        // Logging in as p1 on the same store changes the user the next screen loads.
        loginAs("13800000001", "123456");
        ImproveMsgActivity known = Robolectric.buildActivity(ImproveMsgActivity.class).setup().get();
        TextView name = known.findViewById(R.id.et_name);
        waitFor("name filled in", () -> "张三".equals(name.getText().toString()));
        // Both name and age fields are disabled for a user whose profile is known.
        assertFalse(name.isEnabled());
        assertFalse(known.findViewById(R.id.et_age).isEnabled());
        RadioGroup gender = known.findViewById(R.id.rg_gender);
        assertEquals(gender.getChildAt(0).getId(), gender.getCheckedRadioButtonId()); // 张三: gender 1
    }
}

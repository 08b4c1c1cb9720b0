/*
 * Tests the password reset screen, which is opened with a phone and an SMS code as extras. The
 * code is issued by the store, so a submission reaches a backend that accepts it once. The local
 * checks on the two fields run before any request and show their toasts synchronously.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.com.kk_doctor.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;

public class ResetActivityTest extends BackendTest {

    private ResetActivity openWithCode(String code) {
        // Explicit intent with the application context; the phone is the account the store issues
        // the code for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetActivity.class)
                .putExtra("tel", "13800000001").putExtra("code", code);
        return Robolectric.buildActivity(ResetActivity.class, intent).setup().get();
    }

    private static void submit(ResetActivity reset, String password, String confirm) {
        type(reset, R.id.et_reset, password);
        type(reset, R.id.et_confirm, confirm);
        click(reset, R.id.tv_submit);
    }

    /** The new password, confirmed, replaces the old one. */
    @Test
    public void newPasswordIsSaved() {
        // A fresh code is issued for this test, so the first submission with it succeeds.
        ResetActivity reset = openWithCode(store.issueSmsCode("13800000001"));
        submit(reset, "newpass1", "newpass1");
        waitForToast("修改成功");
        assertEquals("newpass1", store.patientByPhone("13800000001").password);
    }

    /** Checks, in order: no password, no confirmation, a mismatch; a refused change (used code). */
    @Test
    public void resetChecks() {
        ResetActivity reset = openWithCode(store.issueSmsCode("13800000001"));
        submit(reset, "", "");
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        submit(reset, "newpass1", "");
        assertEquals("请确认新密码！", ShadowToast.getTextOfLatestToast());
        submit(reset, "newpass1", "newpass2");
        assertEquals("密码不一致，请确认！", ShadowToast.getTextOfLatestToast());
        // All three checks fail locally, so no update request has been sent.
        assertEquals(0, store.requests("/ptapi/v2/patient/forgetPasswordUpdate").size());

        submit(reset, "newpass1", "newpass1");
        waitForToast("修改成功");
        submit(reset, "newpass3", "newpass3"); // the code was used
        // The refused second change leaves the first new password in place.
        waitForToast("修改失败，请重试");
        assertEquals("newpass1", store.patientByPhone("13800000001").password);
    }
}

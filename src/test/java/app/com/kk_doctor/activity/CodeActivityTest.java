/*
 * Exercises SMS-code login end to end. The login screen passes the phone number to the code
 * screen, the code screen counts down before allowing a resend, and a fully typed code registers
 * or logs in the patient and opens Home. Other paths check the toasts for a wrong code, a
 * malformed phone, an empty error body and an unreachable backend. Tests read the code the test
 * backend's store last issued for the phone, and the requests it recorded per path.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.com.kk_doctor.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testsupport.BackendTest;

public class CodeActivityTest extends BackendTest {

    private static CodeActivity openFor(String phone) {
        // openFor skips the login screen and supplies the phone through the same "phoneNum" extra
        // the login screen's intent carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class).putExtra("phoneNum", phone);
        return Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
    }

    /** The phone gets a code, the code screen counts down, and the typed code logs in to Home. */
    @Test
    public void smsCodeLoginOpensHome() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        type(login, R.id.login_account, "13800000001");
        click(login, R.id.login_confirm);
        Intent codeScreen = waitForStarted(login);
        assertEquals(CodeActivity.class.getName(), codeScreen.getComponent().getClassName());
        assertEquals("13800000001", codeScreen.getStringExtra("phoneNum"));

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, codeScreen).setup().get();
        TextView resend = code.findViewById(R.id.re_get);
        // Right after opening, resend is disabled and shows the countdown text.
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后重新获取"));
        // No confirm button is clicked: typing the full code alone leads on to Home.
        type(code, R.id.ver_code, store.lastSmsCode("13800000001"));

        Intent home = waitForStartedAsTimePasses(code);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("13800000001", store.requests("/ptapi/v2/patient/patientRegister").get(0).body.get("phoneNum").getAsString());
        assertEquals(1, store.requests("/auth/codeLogin").size());
        assertEquals("p1", store.requests("/ptapi/newDisease/checkPatMsg").get(0).patientId);
        // doctorDestroy closes the login screens
        assertTrue(code.isFinishing());
        assertTrue(login.isFinishing());
    }

    /** A wrong code shows the server's message; resend works after the countdown; a refused resend shows the server's message; an empty error and no backend. */
    @Test
    public void wrongCodeAndResend() {
        store.issueSmsCode("13800000001");
        CodeActivity code = openFor("13800000001");
        // Picks a code that cannot be the issued one, 111111 when the store issued 000000 and
        // 000000 otherwise. The login is therefore refused and /auth/codeLogin is never called.
        type(code, R.id.ver_code, "000000".equals(store.lastSmsCode("13800000001")) ? "111111" : "000000");
        waitForToast("验证码过期或错误");
        assertEquals(0, store.requests("/auth/codeLogin").size());

        // Advancing the main looper 61 seconds runs the countdown out, so the countdown lasts no
        // longer than that; only then is resend enabled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        TextView resend = code.findViewById(R.id.re_get);
        assertTrue(resend.isEnabled());
        assertEquals("重新获取", resend.getText().toString());
        click(code, R.id.re_get);
        waitFor("countdown again", () -> !resend.isEnabled());
        // Two codes are now in the store: the one issued at the start and the resend's.
        assertEquals(2, store.smsCodes.size());

        // A second screen with a seven-digit number; after its countdown, its resend is refused
        // with the phone-format toast.
        CodeActivity badPhone = openFor("1380000");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        click(badPhone, R.id.re_get);
        waitForToast("请输入正确的手机号");

        // a gateway's error with an empty body; then the backend out of reach (an error text that is not JSON)
        store.outOfService.put("/ptapi/v2/patient/patientRegister", "");
        // A correct code now reaches patientRegister, whose empty error body yields the generic
        // login-failed toast.
        type(code, R.id.ver_code, store.lastSmsCode("13800000001"));
        waitForToast("登录失败，请重试");
        // Once the backend stops, the resend's failure after another countdown shows the
        // interface-error toast.
        backend.stop();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        click(code, R.id.re_get);
        waitForToast("接口异常");
    }
}

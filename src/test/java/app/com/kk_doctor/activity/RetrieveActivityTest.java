package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.com.kk_doctor.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;

public class RetrieveActivityTest extends BackendTest {

    /** From the login screen's forgot link, a code is sent to the phone and checked, then the new-password screen opens. */
    @Test
    public void verifiedPhoneOpensResetScreen() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        click(login, R.id.login_forgot);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class, forgot).setup().get();

        type(retrieve, R.id.et_phone, "13800000001");
        click(retrieve, R.id.tv_retrieve);
        TextView resend = retrieve.findViewById(R.id.tv_retrieve);
        waitFor("countdown", () -> resend.getText().toString().startsWith("重新获取("));
        assertFalse(resend.isEnabled());

        String code = store.lastSmsCode("13800000001");
        type(retrieve, R.id.et_code, code);
        click(retrieve, R.id.tv_next);
        Intent reset = waitForStarted(retrieve);
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("13800000001", reset.getStringExtra("tel"));
        assertEquals(code, reset.getStringExtra("code"));
    }

    /** Bad phone, missing code, a wrong code and an unregistered phone (the server's messages), an empty error and no backend. */
    @Test
    public void retrieveChecks() {
        RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class).setup().get();
        type(retrieve, R.id.et_phone, "1380000");
        click(retrieve, R.id.tv_retrieve);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(retrieve, R.id.tv_next);
        assertEquals("请输入正确手机号和验证码！", ShadowToast.getTextOfLatestToast());
        type(retrieve, R.id.et_phone, "13800000001");
        click(retrieve, R.id.tv_next);
        assertEquals("请输入正确手机号和验证码！", ShadowToast.getTextOfLatestToast());

        store.issueSmsCode("13800000001");
        type(retrieve, R.id.et_code, "000000".equals(store.lastSmsCode("13800000001")) ? "111111" : "000000");
        click(retrieve, R.id.tv_next);
        waitForToast("验证码过期或错误");

        type(retrieve, R.id.et_phone, "13900000009");
        click(retrieve, R.id.tv_retrieve);
        waitForToast("该手机号未注册");
        assertEquals(null, shadowOf(retrieve).getNextStartedActivity());

        // a gateway's error with an empty body; then the backend out of reach (an error text that is not JSON)
        store.outOfService.put("/baseapi/restpw/getsms", "");
        click(retrieve, R.id.tv_retrieve);
        waitForToast("验证码获取失败，请重试");
        backend.stop();
        click(retrieve, R.id.tv_next);
        waitForToast("接口异常");
    }
}

package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import app.com.kk_doctor.R;
import backend.Store;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;

public class BindPhoneActivityTest extends BackendTest {

    /** An Alipay user the backend knows but that has no phone yet, and the bind screen for it (as LoginPresenter opens it on 305). */
    private BindPhoneActivity openForNewAlipayUser() {
        Store.ThirdParty alipay = new Store.ThirdParty();
        alipay.type = "alipay";
        alipay.authCode = "used";
        alipay.userId = "2088000000000777";
        store.thirdParty.add(alipay);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("type", "alipay").putExtra("userId", "2088000000000777");
        return Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    /** A code is sent to the phone (countdown), and phone plus code bind the account and log in to Home. */
    @Test
    public void bindingAPhoneLogsIn() {
        BindPhoneActivity bind = openForNewAlipayUser();
        type(bind, R.id.et_phone, "13800000001");
        click(bind, R.id.tv_retrieve);
        TextView retrieve = bind.findViewById(R.id.tv_retrieve);
        waitFor("countdown", () -> retrieve.getText().toString().startsWith("重新获取("));
        assertFalse(retrieve.isEnabled());

        type(bind, R.id.et_code, store.lastSmsCode("13800000001"));
        click(bind, R.id.tv_next);
        waitForToast("绑定成功");
        Intent home = waitForStartedAsTimePasses(bind);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("13800000001", store.thirdPartyByUserId("2088000000000777").phone);
        assertEquals("alipay", store.requests("/ptapi/patient/v1/alipay/alipayRegister").get(0).body.get("type").getAsString());
        assertTrue(bind.isFinishing()); // doctorDestroy
    }

    /** A bad phone, a missing code, a wrong code (the server's message), an empty error and no backend. */
    @Test
    public void bindChecks() {
        BindPhoneActivity bind = openForNewAlipayUser();
        type(bind, R.id.et_phone, "1380000");
        click(bind, R.id.tv_retrieve);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(bind, R.id.et_phone, "13800000001");
        click(bind, R.id.tv_next);
        assertEquals("请输入手机号和验证码！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.requests("/ptapi/patient/v1/alipay/alipayRegister").size());

        store.issueSmsCode("13800000001");
        type(bind, R.id.et_code, "000000".equals(store.lastSmsCode("13800000001")) ? "111111" : "000000");
        click(bind, R.id.tv_next);
        waitForToast("验证码过期或错误");
        assertEquals(null, store.thirdPartyByUserId("2088000000000777").phone);

        // a gateway's error with an empty body; then the backend out of reach (an error text that is not JSON)
        store.outOfService.put("/ptapi/patient/AuthCode/getAuthenticationCode", "");
        click(bind, R.id.tv_retrieve);
        waitForToast("验证码获取失败，请重试");
        backend.stop();
        click(bind, R.id.tv_next);
        waitForToast("接口异常");
    }
}

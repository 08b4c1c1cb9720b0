/*
 * Drives the login screen under Robolectric against the backend store inherited from BackendTest,
 * covering password login, verification-code requests, Alipay and WeChat sign-in, and the session
 * set up after a login. Each test opens a fresh activity, types and clicks by view id, then checks
 * the next started activity, the latest toast and the requests the store recorded by path. Alipay
 * is made present by registering a resolver with the shadow package manager. WeChat's reply is
 * simulated by building WXEntryActivity with a response intent, so no real app is involved.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.service.IMConnectionService;
import app.com.kk_doctor.wxapi.WXEntryActivity;
import app.util.PreferenceHelper;
import backend.Store;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import push.PushManager;
import testsupport.BackendTest;

public class LoginNewActivityTest extends BackendTest {

    private static LoginNewActivity open() {
        // setup() drives the activity through create, start and resume, so its views are inflated
        // and their listeners attached before any helper types or clicks.
        return Robolectric.buildActivity(LoginNewActivity.class).setup().get();
    }

    private static LoginNewActivity passwordLogin(String phone, String password) {
        LoginNewActivity login = open();
        // The mode toggle comes first because the password field only becomes visible after it;
        // without it the confirm button acts as a code request.
        click(login, R.id.login_mode);
        type(login, R.id.login_account, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_confirm);
        // Returns without waiting, so a check that fails locally can be read from the latest toast
        // at once, while a server answer must be awaited by the caller.
        return login;
    }

    private static String startedClass(Intent intent) {
        // Only works for explicit intents: an implicit intent has no component, so getComponent
        // returns null and this throws.
        return intent.getComponent().getClassName();
    }

    /** The Alipay app, which answers the alipays: scheme. */
    private static void installAlipay() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.eg.android.AlipayGphone";
        // One resolver for a VIEW intent on the Alipay scheme is enough for a package-manager
        // query to find an activity; tests that skip this see Alipay as absent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info);
    }

    /** WeChat answers a sign-in: it opens the app's WXEntryActivity with the response, through the SDK's channel. */
    private static WXEntryActivity weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The same state value is asserted on the outgoing request in the WeChat test, so the
        // simulated answer matches what the screen sent.
        resp.state = "elvonia_auth";
        // Building through setup lets the entry activity handle the response while it is created,
        // so toasts it shows synchronously can be read as soon as this returns.
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
    }

    /** Password mode, phone and password log in and open Home with the current user. */
    @Test
    public void passwordLoginOpensHome() {
        LoginNewActivity login = open();
        click(login, R.id.login_mode);
        // Confirms the toggle itself worked before any text is typed.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_password).getVisibility());
        type(login, R.id.login_account, "13800000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_confirm);

        // The login is answered asynchronously, so the started Home intent is awaited rather than
        // read at once.
        Intent home = waitForStartedAsTimePasses(login);
        assertEquals(HomeActivity.class.getName(), startedClass(home));
        assertNotNull(home.getParcelableExtra("bundle_CurrentUser"));
        Store.Request request = store.requests("/auth/login").get(0);
        assertEquals("13800000001", request.body.get("username").getAsString());
        // The profile check runs after the login and decides between Home and the profile form
        // (see passwordLoginChecks); it is sent for p1, the patient behind this phone in the
        // store.
        assertEquals("p1", store.requests("/ptapi/newDisease/checkPatMsg").get(0).patientId);
        assertTrue(login.isFinishing());
    }

    /** Bad phone, no password, wrong password (server message); an incomplete profile goes to the profile form. */
    @Test
    public void passwordLoginChecks() {
        // The seven-digit phone fails the local check, and the toast is shown synchronously, so no
        // wait is needed.
        passwordLogin("1380000", "123456");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        passwordLogin("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Both local checks stop before the network, so the store has recorded no login request
        // yet.
        assertEquals(0, store.requests("/auth/login").size());
        // A wrong password does reach the server; its message arrives later, hence waitForToast
        // instead of reading the latest toast.
        passwordLogin("13800000001", "wrong");
        waitForToast("手机号或密码错误");

        // A second store account with an incomplete profile, so the check after login sends it to
        // ImproveMsgActivity instead of Home.
        LoginNewActivity incomplete = passwordLogin("13800000002", "abc12345");
        assertEquals(ImproveMsgActivity.class.getName(), startedClass(waitForStartedAsTimePasses(incomplete)));
    }

    /** Code request checks on this screen: offline, and a bad phone before a code is asked for. */
    @Test
    public void codeRequestChecks() {
        // No mode toggle here, so the confirm button asks for an SMS code and validates the phone
        // first.
        LoginNewActivity login = open();
        type(login, R.id.login_account, "1380000");
        click(login, R.id.login_confirm);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connectivity check fail before any request is
        // built.
        shadowOf(network).setActiveNetworkInfo(null);
        type(login, R.id.login_account, "13800000001");
        click(login, R.id.login_confirm);
        assertEquals("请检查网络连接是否正常", ShadowToast.getTextOfLatestToast());
        // Neither check sent a code request.
        assertEquals(0, store.requests("/ptapi/patient/AuthCode/getAuthenticationCode").size());
    }

    /** A code request error with an empty body shows the fixed text; with the backend out of reach, the interface error. */
    @Test
    public void codeRequestErrorsWithoutAMessage() {
        // Empty text in outOfService makes the endpoint fail with an empty body, so the screen
        // falls back to its fixed retry text instead of a server message (compare alipayChecks,
        // where a message is shown).
        store.outOfService.put("/ptapi/patient/AuthCode/getAuthenticationCode", "");
        LoginNewActivity login = open();
        type(login, R.id.login_account, "13800000001");
        click(login, R.id.login_confirm);
        waitForToast("验证码获取失败，请重试");
        // With the backend stopped the request fails at transport level, which the screen reports
        // as an interface error.
        backend.stop();
        click(login, R.id.login_confirm);
        waitForToast("接口异常");
    }

    /** The first Alipay sign-in asks to bind a phone; once the Alipay user is bound, signing in opens Home. */
    @Test
    public void alipayLoginBindsThenLogsIn() {
        installAlipay();
        LoginNewActivity login = open();
        click(login, R.id.ll_login_ali);
        // The first sign-in is for an Alipay user with no phone, so the screen opens the bind
        // screen with type alipay and that user's id.
        Intent bind = waitForStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), startedClass(bind));
        assertEquals("alipay", bind.getStringExtra("type"));
        String alipayUser = bind.getStringExtra("userId");
        // The id must be 2088 followed by twelve digits; passing it as the message prints the id
        // when the match fails.
        assertTrue(alipayUser, alipayUser.matches("2088\\d{12}"));

        // Setting the phone on the store's third-party record stands for binding, so the same
        // click now logs in as that phone's patient.
        store.thirdPartyByUserId(alipayUser).phone = "13800000001"; // bound
        click(login, R.id.ll_login_ali);
        assertEquals(HomeActivity.class.getName(), startedClass(waitForStartedAsTimePasses(login)));
        assertEquals(2, store.requests("/ptapi/patient/v1/alipay/findRequestUrlParam").size());
        String first = store.requests("/ptapi/patient/v1/alipay/alipayLogin").get(0).body.get("auth_code").getAsString();
        String second = store.requests("/ptapi/patient/v1/alipay/alipayLogin").get(1).body.get("auth_code").getAsString();
        // Each click fetches fresh request parameters and sends its own auth code, so two clicks
        // give two different codes.
        assertNotEquals(first, second);
        assertEquals("p1", store.requests("/ptapi/newDisease/checkPatMsg").get(0).patientId);
    }

    /** Without Alipay nothing is signed in; a refused sign-in request shows the server's message. */
    @Test
    public void alipayChecks() {
        LoginNewActivity login = open();
        click(login, R.id.ll_login_ali);
        // No resolver is registered yet, so the click stops at the install prompt.
        waitForToast("请先安装支付宝！");

        installAlipay();
        // A non-empty outOfService text comes back as the failure message and is shown as is; the
        // sign-in stops before the login call.
        store.outOfService.put("/ptapi/patient/v1/alipay/findRequestUrlParam", "系统维护中");
        click(login, R.id.ll_login_ali);
        waitForToast("系统维护中");
        assertEquals(0, store.requests("/ptapi/patient/v1/alipay/alipayLogin").size());
    }

    /** WeChat's answer with a new account's code asks to bind a phone. */
    @Test
    public void weChatLoginAsksToBindANewAccount() throws Exception {
        installWeChat();
        LoginNewActivity login = open();
        click(login, R.id.ll_login_wechat);
        // A successful hand-off shows no toast; the request leaves as an activity start aimed at
        // the WeChat package.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("elvonia_auth", toWeChat.getStringExtra("_wxapi_sendauth_req_state"));

        // A code the store has not seen yields a new third-party account with no phone, which
        // leads to the bind screen.
        WXEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-new");
        assertTrue(entry.isFinishing());
        Intent bind = waitForStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), startedClass(bind));
        assertEquals("wx", bind.getStringExtra("type"));
        assertEquals("wx-code-new", store.requests("/ptapi/patient/v1/wx/wxLogin").get(0).body.get("auth_code").getAsString());
        // The userId passed to the bind screen is the one the store created for this code.
        assertEquals(bind.getStringExtra("userId"), store.thirdParty("wx", "wx-code-new").userId);
    }

    /** WeChat missing; a refused authorisation; a code the server refuses shows its message. */
    @Test
    public void weChatLoginChecks() throws Exception {
        LoginNewActivity login = open();
        click(login, R.id.ll_login_wechat);
        // Without WeChat the prompt is shown at once, before any request.
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());

        installWeChat();
        // A denied authorisation is handled inside the entry activity and never reaches the
        // server.
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("授权失败，请重试", ShadowToast.getTextOfLatestToast());
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "");
        waitForToast("授权码为空");
        // The empty code is still sent and refused by the server, so exactly one wxLogin request
        // is recorded across both answers.
        assertEquals(1, store.requests("/ptapi/patient/v1/wx/wxLogin").size());
    }

    /** A login binds the push account, registers the device for the user, keeps the session and starts the IM service. */
    @Test
    public void loginSetsUpTheSession() {
        MyApplication.instance.initAfterAgreement(); // push registered, as on any start after the agreement
        LoginNewActivity login = passwordLogin("13800000001", "123456");
        waitForStartedAsTimePasses(login);
        // Device binding finishes after Home is started, so it is awaited on its own.
        waitFor("device binding", () -> !store.devices.isEmpty());

        Store.Device device = store.devices.get(0);
        assertEquals("p1", device.userId);
        assertEquals("Android", device.type);
        // The registered device id is the one the push manager holds after initAfterAgreement.
        assertEquals(PushManager.getInstance().getDeviceId(), device.deviceId);
        // The session lives in the loginMessage preferences, read back here by key.
        PreferenceHelper prefs = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
        assertEquals("p1", prefs.getString("userId", ""));
        assertEquals("13800000001", prefs.getString("userAccount", ""));
        assertEquals("张三", prefs.getString("userName", ""));
        String token = prefs.getString("token", "");
        // The saved token is one the backend issued, since the store maps it back to p1.
        assertEquals("p1", store.tokens.get(token));

        Application app = RuntimeEnvironment.getApplication();
        // The IM service is started with the same account and token as the saved session.
        Intent im = shadowOf(app).getNextStartedService();
        assertEquals(IMConnectionService.class.getName(), startedClass(im));
        assertEquals("13800000001", im.getStringExtra("userAccount"));
        assertEquals(token, im.getStringExtra("token"));
    }
}

/*
 * Checks WeChat pay in both directions: a page's JavaScript bridge must start WeChat's pay entry
 * with the request fields, and WXPayEntryActivity must show WeChat's answers and broadcast only a
 * success. ShadowRecordingWebView keeps the JavaScript interfaces the page registers, so the test
 * calls the bridge directly instead of running page script. payAnswer builds the whole intent the
 * WeChat SDK hands back, with the message extras it carries alongside the response.
 */
package app.com.kk_doctor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.UrlWebActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testsupport.BackendTest;
import testsupport.ShadowRecordingWebView;

/**
 * Replaces the WebView with the recording shadow so that getJavascriptInterface("sonic") below
 * returns the bridge object UrlWebActivity registered.
 */
@Config(shadows = ShadowRecordingWebView.class)
public class WXPayEntryActivityTest extends BackendTest {

    /** WeChat's answer to a pay request, as WeChat sends it to the app's WXPayEntryActivity. */
    static Intent payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx201";
        Bundle bundle = new Bundle();
        // Writes the response fields, among them errCode and prepayId, into the bundle that
        // becomes the intent's extras.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 5);
    }

    /** The page's weChatPay goes to WeChat as a PayReq; WeChat's success answer shows and tells the pages. */
    @Test
    public void weChatPayAndSuccessfulAnswer() throws Exception {
        installWeChat();
        UrlWebActivity page = Robolectric.buildActivity(UrlWebActivity.class,
                new Intent().putExtra("param_url", "https://h5host.example/pay").putExtra("param_mode", 2)).setup().get();
        app.login.JsBridge bridge = (app.login.JsBridge) ShadowRecordingWebView.of((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.wv_webview)).getJavascriptInterface("sonic");
        bridge.weChatPay("{\"appid\":\"YOUR_WECHAT_APP_ID\",\"partnerid\":\"p1\",\"prepayid\":\"wx201\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}");
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The PayReq fields arrive as "_wxapi_payreq_" extras; prepayid and package are checked
        // against the JSON the bridge received.
        assertEquals("com.tencent.mm.plugin.base.stub.WXPayEntryActivity", toWeChat.getComponent().getClassName());
        assertEquals("wx201", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", toWeChat.getStringExtra("_wxapi_payreq_packagevalue"));

        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer(BaseResp.ErrCode.ERR_OK)).setup().get();
        assertEquals("支付成功！", ((TextView) result.findViewById(R.id.wx_pay_result)).getText().toString());
        // Only the success answer sends wePaySuccess; cancelAndFailureAnswers checks that other
        // answers send no broadcast at all.
        assertTrue(shadowOf(result.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "wePaySuccess".equals(i.getAction())));
        // A touch outside the window (at -10, -10) must not close the result screen, so the back
        // button is the way out.
        assertFalse(result.getWindow().shouldCloseOnTouch(result, android.view.MotionEvent.obtain(0, 0,
                android.view.MotionEvent.ACTION_UP, -10, -10, 0)));
        click(result, R.id.wx_pay_back);
        assertTrue(result.isFinishing());
    }

    /** Checks: a cancel shows its text; a later failure answer (same screen) replaces it; neither broadcasts. */
    @Test
    public void cancelAndFailureAnswers() {
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        TextView text = controller.get().findViewById(R.id.wx_pay_result);
        assertEquals("支付取消！", text.getText().toString());
        // newIntent delivers a second answer to the same activity instance; ERR_COMM has the value
        // -1, which appears after "支付失败:" in place of the cancel text.
        controller.newIntent(payAnswer(BaseResp.ErrCode.ERR_COMM));
        assertEquals("支付失败:-1", text.getText().toString());
        assertTrue(shadowOf(controller.get().getApplication()).getBroadcastIntents().isEmpty());
    }
}

package app.com.kk_doctor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import app.com.kk_doctor.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;

public class WXEntryActivityTest extends BackendTest {

    /** Opens the callback screen as WeChat does after a share, with this result code. */
    static WXEntryActivity shareAnswered(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = "webpage1";
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
    }

    static String shown(WXEntryActivity screen) {
        return ((TextView) screen.findViewById(R.id.share_response)).getText().toString();
    }

    /** A successful share shows "分享成功！"; the confirm button closes the screen. */
    @Test
    public void showsTheShareResult() {
        WXEntryActivity screen = shareAnswered(BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功！", shown(screen));
        click(screen, R.id.share_back_confirm);
        assertTrue(screen.isFinishing());
    }

    /** Checks: a cancelled share and a failed one. */
    @Test
    public void cancelledAndFailedShares() {
        assertEquals("分享取消！", shown(shareAnswered(BaseResp.ErrCode.ERR_USER_CANCEL)));
        assertEquals("分享失败！", shown(shareAnswered(BaseResp.ErrCode.ERR_SENT_FAILED)));
    }
}

/*
 * Drives WeShareActivity, the share sheet. It is built from an intent carrying a ShareMessage
 * under the key "shareMessage", then a grid item or the cancel button is clicked. The request
 * handed to WeChat is rebuilt from the started intent's extras with SendMessageToWX.Req.
 * installWeChat from the test base makes the WeChat package present, and shareIntent is
 * package-visible so that ShareActivityTest shares the same message.
 */
package com.jalrodor.lqqq.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import app.com.kk_doctor.R;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testsupport.BackendTest;

public class WeShareActivityTest extends BackendTest {


    /** The message JsBridge.share builds from a page's ShareBean. */
    static Intent shareIntent() {
        ShareMessage message = new ShareMessage();
        // Type "url" makes the message a web page, which is why the request's media object is read
        // as a WXWebpageObject.
        message.setType("url");
        message.setTitle("复诊提醒");
        message.setDescription("请按时复诊");
        message.setWebPageUrl("https://h5host.example/share/1");
        return new Intent().putExtra("shareMessage", message);
    }

    /** Choosing Moments sends the page to WeChat as a web page in scene 1, and the sheet closes. */
    @Test
    public void sharesThePageToWeChatMoments() throws Exception {
        installWeChat();
        WeShareActivity sheet = Robolectric.buildActivity(WeShareActivity.class, shareIntent()).setup().get();
        GridView grid = sheet.findViewById(R.id.share_grid);
        // Grid position 1 is the Moments entry; performItemClick goes through the grid's
        // item-click listener just as a tap would.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        // The start is recorded on the application, not on the sheet, so it is read from the
        // application's shadow.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("复诊提醒", req.message.title);
        assertEquals("请按时复诊", req.message.description);
        assertEquals("https://h5host.example/share/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(sheet.isFinishing());
    }

    /** Checks: cancel closes the sheet without sharing; no message → toast "分享数据为空！" and the sheet closes. */
    @Test
    public void cancelAndMissingMessage() throws Exception {
        installWeChat();
        WeShareActivity sheet = Robolectric.buildActivity(WeShareActivity.class, shareIntent()).setup().get();
        click(sheet, R.id.share_cancel);
        assertTrue(sheet.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An intent without the shareMessage extra takes the empty-data path.
        sheet = Robolectric.buildActivity(WeShareActivity.class, new Intent()).setup().get();
        waitForToast("分享数据为空！");
        assertTrue(sheet.isFinishing());
    }
}

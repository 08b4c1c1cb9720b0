/*
 * Checks ShareActivity's text share to QQ. The package manager is given a QQ activity that accepts
 * plain-text ACTION_SEND, and the screen is built from the same share intent that
 * WeShareActivityTest uses. The outcome of the share button is read from the started activities or
 * from a toast.
 */
package com.jalrodor.lqqq.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import app.com.kk_doctor.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import testsupport.BackendTest;

public class ShareActivityTest extends BackendTest {

    /** The web-page button sends the page to QQ as text: title, description and link. */
    @Test
    public void sharesThePageToQq() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        // Registering both the activity and an ACTION_SEND text/plain filter lets the app's lookup
        // for QQ succeed; the second test registers neither and so takes the not-installed path.
        pm.addActivityIfNotPresent(qq);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(qq, send);

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, WeShareActivityTest.shareIntent()).setup().get();
        click(screen, R.id.share_text_and_image);

        Intent toQq = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toQq.getAction());
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        // The text joins title, description and link with newlines, in that order.
        assertEquals("复诊提醒\n请按时复诊\nhttps://h5host.example/share/1", toQq.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Checks: without QQ the share is refused with "请先安装QQ！". */
    @Test
    public void withoutQqNothingIsSent() {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, WeShareActivityTest.shareIntent()).setup().get();
        click(screen, R.id.share_text_and_image);
        waitForToast("请先安装QQ！");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

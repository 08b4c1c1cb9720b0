/*
 * Checks how BadgeHelper passes the app's unread count to the launcher for different device
 * makers. ShadowBuild fakes the maker, the badge is sent, and the resulting content-provider call
 * or broadcast is captured, with broadcasts read back through PushServiceTest.broadcast.
 * HuaweiLauncher is registered under a launcher settings authority so the provider-based branch
 * has something to call, and it records what it receives. The refresh test logs in first so
 * BadgeHelper can fetch the count from the backend store.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import app.com.kk_doctor.activity.StartActivity;
import app.com.kk_doctor.service.PushServiceTest;
import backend.Store;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import testsupport.BackendTest;

public class BadgeHelperTest extends BackendTest {

    /** Huawei's launcher as it takes a badge: a content call on its settings provider. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * Static so the test can read what the provider received after Robolectric creates and
         * calls its own instance; each call overwrites the earlier values.
         */
        static String method;
        static Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            HuaweiLauncher.method = method;
            HuaweiLauncher.extras = extras;
            // Returning null is enough, because only the recorded arguments are asserted.
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The badge is the server's count of unread chats and reminders, set the maker's way (Samsung here). */
    @Test
    public void refreshSetsTheServerCountOnTheLauncher() throws Exception {
        loginAs("13800000001", "123456");
        // Marking every chat message read leaves reminders as the only unread items, so the
        // expected badge equals the store's unread reminder count.
        for (Store.ChatMessage m : store.messages) m.read = true;
        final int unread = store.unreadReminds("p1");
        // A positive count keeps the check meaningful, since a cleared badge would also carry 0.
        assertTrue(unread > 0);
        ShadowBuild.setManufacturer("samsung");

        // refreshBadge gets the count asynchronously, which is why the broadcast is waited for
        // below.
        BadgeHelper.refreshBadge();

        waitFor("the Samsung badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PushServiceTest.broadcast("android.intent.action.BADGE_COUNT_UPDATE") != null;
            }
        });
        Intent badge = PushServiceTest.broadcast("android.intent.action.BADGE_COUNT_UPDATE");
        // The default of -1 makes a missing extra fail instead of matching.
        assertEquals(unread, badge.getIntExtra("badge_count", -1));
        assertEquals(PushServiceTest.app().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(StartActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    /** Checks: clearing the badge on Huawei, vivo and other makers (a launcher shortcut with the count drawn on the icon). */
    @Test
    public void clearingTheBadgePerMaker() {
        // The provider is registered before the update so that the content call finds its
        // authority.
        Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        ShadowBuild.setManufacturer("HUAWEI");
        // A count of 0 clears the badge, and the same value is used for each maker branch.
        BadgeHelper.updateBadge(PushServiceTest.app(), 0);
        assertEquals("change_badge", HuaweiLauncher.method);
        assertEquals(0, HuaweiLauncher.extras.getInt("badgenumber", -1));
        assertEquals(StartActivity.class.getName(), HuaweiLauncher.extras.getString("class"));

        ShadowBuild.setManufacturer("vivo");
        BadgeHelper.updateBadge(PushServiceTest.app(), 0);
        Intent vivo = PushServiceTest.broadcast("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        assertEquals(0, vivo.getIntExtra("notificationNum", -1));
        assertEquals(StartActivity.class.getName(), vivo.getStringExtra("className"));

        ShadowBuild.setManufacturer("OPPO");
        BadgeHelper.updateBadge(PushServiceTest.app(), 0);
        Intent shortcut = PushServiceTest.broadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        // Only the presence of the drawn icon bitmap is checked, not its pixels.
        assertNotNull((Bitmap) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }
}

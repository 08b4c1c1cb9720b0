/*
 * Drives the splash screen through the first-run terms dialogs, the version check against the fake
 * backend's appVersions, the update download and the automatic login. agreedAndGuided presets the
 * isFirstUse preferences so a start skips the terms and the guide and reaches the version check.
 * newerVersion adds a 1.1 entry for the backend to report. Dialogs are read through
 * ShadowDialog.getLatestDialog, started screens through the shadow's queue or waitForStarted, and
 * server calls through the requests the store recorded. LegacyStorageRequest lets the download
 * shadow accept the app's public-folder destination.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.cookie.CookieStore;
import app.util.AppFlags;
import app.util.PreferenceHelper;
import app.util.PreferenceUtils;
import backend.Store;
import dialog.ProtocolDialog;
import dialog.UpdateVersionDialog;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;

public class StartActivityTest extends BackendTest {

    /** Prefs of a later start: the agreement given and the guide seen. */
    private static void agreedAndGuided() {
        // The file name and keys must match those the splash reads; with both set true, a start is
        // treated as a later one.
        PreferenceHelper firstUse = new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE);
        firstUse.putBoolean("isCheckProtocol", true);
        firstUse.putBoolean("isFirst", true);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has been dismissed, so callers only act on the dialog in
        // view.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tap(Dialog dialog, int id) {
        // performClick returns true only when a click listener is set, so this also checks that
        // the button is wired.
        assertTrue(dialog.findViewById(id).performClick());
    }

    /** Taps the span over the characters from start to end of the dialog's tips text. */
    private static void tapTips(Dialog dialog, int start, int end) {
        TextView tips = dialog.findViewById(R.id.dialog_tips);
        // getSpans returns every ClickableSpan overlapping start to end; with 5 to 9 and 12 to 16
        // the test picks the first and the second agreement name.
        ClickableSpan[] spans = ((Spanned) tips.getText()).getSpans(start, end, ClickableSpan.class);
        // Exactly one span must overlap, so the character range points at a single name and not
        // across two.
        assertEquals(1, spans.length);
        // Calls the span's handler directly with the tips view, as a tap on that name would.
        spans[0].onClick(tips);
    }

    /** A newer version than the app's 1.0 on the backend; forced (isfupdate 1) or not. */
    private Store.AppVersion newerVersion(int isfupdate) {
        // upNum 2 and versionNum 1.1 put this entry above the app's 1.0; versionFiles is the file
        // name the backend serves under /files/, checked in the download test.
        Store.AppVersion v = new Store.AppVersion();
        v.appId = "YOUR_APP_ID";
        v.clientType = "Android";
        v.upNum = 2;
        v.versionNum = "1.1";
        v.isfupdate = isfupdate;
        v.versionFiles = "kkdoctor-1.1.apk";
        v.updateremanks = "修复了若干问题";
        // The store is shared with the backend, so the next StartActivity built sees this entry;
        // tests keep the returned object to change it between starts.
        store.appVersions.add(v);
        return v;
    }

    /** The first run shows the terms; the names open the agreements, refusing leads round to them again, agreeing enters. */
    @Test
    public void firstRunShowsTheTermsAndAgreeingEntersTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog first = shownDialog();
        // On a first run, with no preferences set, the first dialog shown is the terms dialog.
        assertTrue(first instanceof ProtocolDialog);

        tapTips(first, 5, 9);
        Intent agreement = shadowOf(start).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), agreement.getComponent().getClassName());
        // An agreement opens in UrlWebActivity with action doctorOpen, mode 2 and a jsBody naming
        // the page's route.
        assertEquals("doctorOpen", agreement.getAction());
        assertEquals(2, agreement.getIntExtra("param_mode", 0));
        assertEquals("{name: 'IndepProtocol'}", agreement.getStringExtra("jsBody"));
        tapTips(first, 12, 16);
        assertEquals("{name: 'PrivacyPolicy'}", shadowOf(start).getNextStartedActivity().getStringExtra("jsBody"));

        // Refusing the terms does not close the app: it shows a second dialog, and refusing that
        // shows a third.
        tap(first, R.id.dialog_cancel);
        Dialog second = shownDialog();
        assertEquals(start.getString(R.string.protocol_message1), text(second, R.id.dialog_message));
        assertEquals("同意并继续使用", text(second, R.id.dialog_confirm));
        assertEquals("仍不同意", text(second, R.id.dialog_cancel));
        tap(second, R.id.dialog_cancel);
        Dialog third = shownDialog();
        assertEquals(start.getString(R.string.protocol_message2), text(third, R.id.dialog_message));
        tap(third, R.id.dialog_confirm); // 再次查看
        // The third dialog's confirm shows the very first dialog again, the same instance, so the
        // user is led round to the terms.
        assertSame(first, shownDialog());

        tap(first, R.id.dialog_confirm);
        // Agreeing stores isCheckProtocol in the same preferences the splash reads on later
        // starts.
        assertTrue(new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE).getBoolean("isCheckProtocol", false));
        // initAfterAgreement registered push: the device has its push id
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("aliyun_push", Context.MODE_PRIVATE)
                .getString("deviceId", null));
        // The guide opens after the click returns, so the test waits for the start instead of
        // reading the queue at once.
        Intent next = waitForStarted(start);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Refusing every dialog and choosing 退出程序 closes the app; back on the splash does nothing. */
    @Test
    public void refusingToTheEndExitsAndBackIsIgnored() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Back on the splash before any choice is ignored: the activity does not finish.
        start.onBackPressed();
        assertFalse(start.isFinishing());

        tap(shownDialog(), R.id.dialog_cancel);
        tap(shownDialog(), R.id.dialog_cancel);
        tap(shownDialog(), R.id.dialog_cancel); // 退出程序
        // Three refusals in a row end with the activity finishing.
        assertTrue(start.isFinishing());
        // Refusing to the end leaves no agreement stored, so the next start shows the terms again.
        assertFalse(new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE).getBoolean("isCheckProtocol", false));
    }

    /**
     * A device's DownloadManager for this app: it targets SDK 28, so it keeps legacy storage and may
     * download into any public folder (Robolectric's shadow allows only the standard ones).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves the public folder of the given type on the shadow's external storage.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // Creates the folder so that a file in it can be written when the download is carried
            // out.
            dir.mkdirs();
            // The destination is the folder's file URI with subPath appended; the download test
            // checks only its path suffix.
            return request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dir), subPath));
        }
    }

    /** A newer version shows its notes; update asks for unknown sources and storage, then downloads the apk. */
    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void newerVersionIsDownloadedAfterConfirming() throws Exception {
        agreedAndGuided();
        newerVersion(0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The update dialog appears only after the version request has come back, so the test
        // polls for it.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        Dialog update = shownDialog();
        assertEquals("修复了若干问题", text(update, R.id.tv_content));
        // The version request sends clientType Android, which the backend matches against the
        // stored entries.
        assertEquals("Android", store.requests("/opeapi/appVersion/findAppVersion").get(0).body.get("clientType").getAsString());

        tap(update, R.id.mrl_dialog_confirm);
        ShadowActivity.IntentForResult settings = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:app.com.kk_doctor", settings.intent.getDataString());
        // With installs from unknown sources not yet allowed, confirming opens that settings page
        // for this package, for request code 10086.
        assertEquals(10086, settings.requestCode);

        // the user allows installs, comes back, and grants storage
        shadowOf(start.getPackageManager()).setCanRequestPackageInstalls(true);
        // After installs are allowed, the settings result brings the screen on to the storage
        // permission, asked with request code 1.
        shadowOf(start).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric records a permission request but never answers it, so the test calls
        // onRequestPermissionsResult itself with a grant.
        start.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowDownloadManager downloads = shadowOf((DownloadManager) start.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request is queued once storage is granted.
        assertEquals(1, downloads.getRequestCount());
        // the app keeps the download's id
        DownloadManager.Request request = downloads.getRequest(PreferenceUtils.getObject(start, "refernece", Long.class));
        // The apk URL is the backend's base URL, then /files/, then the entry's versionFiles.
        assertEquals(backend.url() + "/files/kkdoctor-1.1.apk", shadowOf(request).getUri().toString());
        // Opening the URL returns 200, so the file is really served at the address the download
        // asks for.
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection()).getResponseCode());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("kkdoctor/kkdoctor.apk"));
    }

    /** Storage refused once is asked for again; refused for good, or the request cancelled, it is not. */
    @Test
    public void storageRefusedForGoodIsNotAskedAgain() {
        agreedAndGuided();
        newerVersion(0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        // Installs are allowed before confirming, so the confirm goes straight to the storage
        // permission.
        shadowOf(start.getPackageManager()).setCanRequestPackageInstalls(true);
        tap(shownDialog(), R.id.mrl_dialog_confirm);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The same permission and refusal arrays are reused for each answer below.
        int[] refused = {PackageManager.PERMISSION_DENIED};

        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        start.onRequestPermissionsResult(1, storage, refused);
        // With a rationale to show, a refusal asks again, which leaves a new PermissionsRequest as
        // the last one.
        assertNotSame(asked, shadowOf(start).getLastRequestedPermission());

        asked = shadowOf(start).getLastRequestedPermission();
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        // Without a rationale the refusal counts as final and nothing is asked again.
        start.onRequestPermissionsResult(1, storage, refused);
        // An empty answer, as for a cancelled request, also asks nothing again.
        start.onRequestPermissionsResult(1, new String[0], new int[0]);
        // The last request is still the one read before the refusals, so neither answer asked
        // again.
        assertSame(asked, shadowOf(start).getLastRequestedPermission());
    }

    /** A forced update cannot be cancelled; a plain one can; a version part without digits is read; a failed check goes on as if there were none. */
    @Test
    public void cancellingTheUpdateAndFailedChecks() {
        agreedAndGuided();
        Store.AppVersion version = newerVersion(1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        final Dialog update = shownDialog();
        tap(update, R.id.mrl_dialog_cancel);
        assertEquals("为了正常使用，请务必更新该版本！", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isShowing());
        // A forced update cannot be cancelled: the toast shows, and both the dialog and the splash
        // stay.
        assertFalse(start.isFinishing());

        // The stored version is changed in place, so the next start gets the same entry made
        // optional.
        version.isfupdate = 0;
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Compared by identity, since the previous dialog is still the latest until the new start
        // shows its own.
        waitFor("second update dialog", () -> ShadowDialog.getLatestDialog() != update);
        tap(shownDialog(), R.id.mrl_dialog_cancel);
        // Cancelling an optional update carries on to login, as no session exists in this test.
        assertEquals(LoginNewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        version.versionNum = "1.beta"; // a part without digits counts as 0: no newer than 1.0
        StartActivity suffixed = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No dialog is shown, so the first started screen is login.
        assertEquals(LoginNewActivity.class.getName(), waitForStarted(suffixed).getComponent().getClassName());

        // With no entry stored the version check gets no version, and the start goes on as if
        // there were none.
        store.appVersions.clear();
        StartActivity failed = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginNewActivity.class.getName(), waitForStarted(failed).getComponent().getClassName());
    }

    /** With the agreement given and a session kept, the splash checks the version and logs in again. */
    @Test
    public void splashGetsPastVersionCheckAndLogsInAgain() throws Exception {
        loginAs("13800000001", "123456");
        // The token saved by loginAs; the relogin must send this one back.
        String oldToken = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE).getString("token", "");
        agreedAndGuided();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = waitForStarted(start);

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getParcelableExtra("data"));
        assertNotNull(next.getParcelableExtra("bundle_CurrentUser"));
        // The version check runs once per start, before the login steps.
        assertEquals(1, store.requests("/opeapi/appVersion/findAppVersion").size());
        // gettokenagain receives the saved token in the field t.
        assertEquals(oldToken, store.requests("/auth/gettokenagain").get(0).body.get("t").getAsString());
        // The profile check is made for the logged-in patient p1.
        assertEquals("p1", store.requests("/ptapi/newDisease/checkPatMsg").get(0).patientId);
        // Once Home is started the splash finishes.
        assertTrue(start.isFinishing());
    }

    /** An incomplete profile reopens login with action auto (which opens the profile form); a refused token, or no session, opens login. */
    @Test
    public void autoLoginBranches() throws Exception {
        loginAs("13800000002", "abc12345");
        agreedAndGuided();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent auto = waitForStarted(start);
        assertEquals(LoginNewActivity.class.getName(), auto.getComponent().getClassName());
        // Action auto on the login intent is what makes login open the profile form at once, as
        // the next two lines show.
        assertEquals("auto", auto.getAction());
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, auto).setup().get();
        assertEquals(ImproveMsgActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With the backend's tokens cleared, gettokenagain refuses the saved token, and login
        // opens with no action.
        store.tokens.clear();
        StartActivity refused = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent relogin = waitForStarted(refused);
        assertEquals(LoginNewActivity.class.getName(), relogin.getComponent().getClassName());
        assertNull(relogin.getAction());

        // With the cookies cleared no session is left, so the splash opens login without asking
        // for a token.
        new CookieStore(RuntimeEnvironment.getApplication()).clearAll();
        StartActivity noSession = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginNewActivity.class.getName(), waitForStarted(noSession).getComponent().getClassName());
        // Two token requests in all, one from each of the first two starts; the start without a
        // session sent none.
        assertEquals(2, store.requests("/auth/gettokenagain").size());
    }

    /** A refused profile check shows the server's message; a failed current_user still opens Home. */
    @Test
    public void autoLoginServerErrors() throws Exception {
        loginAs("13800000001", "123456");
        agreedAndGuided();
        // outOfService makes the backend answer this path with the given error text, which the
        // splash shows as a toast.
        store.outOfService.put("/ptapi/newDisease/checkPatMsg", "系统维护中");
        Robolectric.buildActivity(StartActivity.class).setup();
        waitForToast("系统维护中");

        // Cleared first, so only current_user fails in the next start.
        store.outOfService.clear();
        store.outOfService.put("/auth/current_user", "系统维护中");
        Intent home = waitForStarted(Robolectric.buildActivity(StartActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A failed current_user still opens Home, only without bundle_CurrentUser.
        assertNull(home.getParcelableExtra("bundle_CurrentUser"));
    }

    /** A start from a push carries the push extras to Home once, and clears the push flag. */
    @Test
    public void pushStartForwardsItsExtrasToHome() throws Exception {
        loginAs("13800000001", "123456");
        agreedAndGuided();
        // pendingPush is static state on AppFlags; setting it models a start from a push, and the
        // test checks that the splash resets it.
        AppFlags.pendingPush = true;
        Intent fromPush = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .setAction("doctorPush").putExtra("push", "RemindList").putExtra("messageId", "r1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, fromPush).setup().get();
        Intent home = waitForStarted(start);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The push start's action and both extras are copied onto the Home intent.
        assertEquals("doctorPush", home.getAction());
        assertEquals("RemindList", home.getStringExtra("push"));
        assertEquals("r1", home.getStringExtra("messageId"));
        assertFalse(AppFlags.pendingPush);
    }
}

/*
 * Drives the login web screen through its JavaScript bridge, registered on the web view under the
 * name sonic. A recording web view shadow lets every javascript: url the activity loads be read
 * back. The tests call bridge methods as the page would and answer the activities and dialogs
 * those calls start. They check the JavaScript sent back, the screens and services started, and
 * the requests counted in the backend store. lastJs idles the main looper first because replies to
 * the page are posted there.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import app.com.kk_doctor.R;
import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.bean.user.UserData;
import app.com.kk_doctor.service.IMConnectionService;
import app.com.kk_doctor.wxapi.WXEntryActivity;
import app.util.AppFlags;
import backend.Store;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.WebView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;
import testsupport.Gallery;
import testsupport.ShadowRecordingWebView;

@Config(shadows = ShadowRecordingWebView.class)
public class LoginActivityTest extends BackendTest {


    /**
     * Builds the login activity through full setup for the given intent; its action and extras
     * carry any pending push.
     */
    static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static ShadowRecordingWebView web(Activity a) {
        return ShadowRecordingWebView.of((WebView) a.findViewById(R.id.wv_webview));
    }

    /**
     * The object the activity registered as the sonic JavaScript interface, cast to its bridge
     * type.
     */
    static LoginActivity.LoginJsBridge bridge(Activity a) {
        return (LoginActivity.LoginJsBridge) web(a).getJavascriptInterface("sonic");
    }

    /**
     * Runs queued main-looper work before reading the last url, since replies to the page may be
     * posted rather than loaded at once.
     */
    static String lastJs(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return web(a).getLastLoadedUrl();
    }

    /**
     * Polls until the latest loaded url starts with prefix, for replies that come only after a
     * backend upload.
     */
    static void waitForJs(final Activity a, final String prefix) {
        waitFor("javascript " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastJs(a).startsWith(prefix);
            }
        });
    }

    /** The page reports its login; the app keeps the session, binds push, starts IM and opens Home with the pending push. */
    @Test
    public void pageLoginOpensHomeWithThePush() throws Exception {
        loginAs("13800000001", "123456");
        // The token loginAs stored is read back so the page can report the same session.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("loginMessage", Context.MODE_PRIVATE).getString("token", null);
        // Both the agreement init and the pending-push flag are set before the screen opens, since
        // the push binding and forwarding checked below rely on them.
        MyApplication.instance.initAfterAgreement();
        AppFlags.pendingPush = true;
        LoginActivity login = open(new Intent("doctorPush").putExtra("push", "RemindList").putExtra("messageId", "1"));

        // Called directly, as the page would after signing in, with account, user id, name and
        // token.
        bridge(login).loginSuccess("13800000001", "p1", "张三", token);

        Intent home = waitForStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("p1", ((UserData) home.getParcelableExtra("data")).getUser().getId());
        assertEquals("RemindList", home.getStringExtra("push"));
        assertEquals("1", home.getStringExtra("messageId"));
        assertEquals("p1", RuntimeEnvironment.getApplication().getSharedPreferences("loginMessage", Context.MODE_PRIVATE).getString("userId", null));
        // The IM service is started on the application rather than the activity and receives the
        // same token.
        Intent im = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IMConnectionService.class.getName(), im.getComponent().getClassName());
        assertEquals(token, im.getStringExtra("token"));
        // Device binding reaches the backend later, so the store's devices are polled for one with
        // user p1 and a device id.
        waitFor("the device bound", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Store.Device d : store.devices) if ("p1".equals(d.userId) && d.deviceId != null) return true;
                return false;
            }
        });
    }

    /** Alipay and WeChat sign-ins hand their codes to the page's codeloginh5. */
    @Test
    public void thirdPartyCodesGoToThePage() throws Exception {
        // Registers an activity answering the alipays scheme so the Alipay app counts as
        // installed; installWeChat does the same for WeChat.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addCategory(Intent.CATEGORY_DEFAULT);
        scheme.addDataScheme("alipays");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, scheme);
        installWeChat();
        LoginActivity login = open(new Intent());

        fromPage(() -> bridge(login).loginAli("app_id=2021000000000000&scope=auth_user"));
        // The reply must be a codeloginh5 call tagged alipay with a code of the exact shape the
        // pattern requires.
        assertTrue(lastJs(login).matches("javascript:codeloginh5\\('alipay','[0-9a-f]{32}\\.2088\\d{12}'\\)"));

        fromPage(() -> bridge(login).loginWeChat());
        // The SendAuth request is rebuilt from the extras of the activity started on the
        // application, and its state must be elvonia_auth.
        SendAuth.Req req = new SendAuth.Req(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras());
        assertEquals("elvonia_auth", req.state);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-1";
        resp.state = req.state;
        // A successful response with the same state goes through WXEntryActivity, and its code
        // must reach the still open login page.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        assertEquals("javascript:codeloginh5('wx','wx-code-1')", lastJs(login));
    }

    /** Checks: without Alipay or WeChat the page's request is refused with a toast. */
    @Test
    public void missingAppsAreToasted() throws Exception {
        LoginActivity login = open(new Intent());
        // With neither app registered, each request ends in its own install toast.
        fromPage(() -> bridge(login).loginAli("app_id=2021000000000000"));
        waitForToast("请先安装支付宝！");
        fromPage(() -> bridge(login).loginWeChat());
        waitForToast("请先安装微信！");
    }

    /** Page images open the viewer, deletions and reloads come back; album picks are uploaded to the page. */
    @Test
    public void pageImagesViewedAndUploaded() throws Exception {
        loginAs("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LoginActivity login = open(new Intent());
        ShadowActivity screen = shadowOf(login);

        // showImage with index 1 and deletion allowed starts the viewer for request 1 with both
        // urls.
        bridge(login).showImage(new String[]{"https://img.example/a.jpg", "https://img.example/b.jpg"}, 1, true);
        ShadowActivity.IntentForResult viewer = screen.getNextStartedActivityForResult();
        assertEquals(1, viewer.requestCode);
        assertEquals(ImageWebActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("https://img.example/a.jpg", "https://img.example/b.jpg"), viewer.intent.getStringArrayListExtra("urls"));
        assertTrue(viewer.intent.getBooleanExtra("canDelete", false));
        screen.receiveResult(viewer.intent, 1, new Intent().putIntegerArrayListExtra("indexList", new ArrayList<>(Arrays.asList(0))));
        // Result 1 with index 0 deleted turns into deleteImg('0') on the page.
        assertEquals("javascript:deleteImg('0')", lastJs(login));

        Thread.sleep(1600); // the page's second tap is taken only 1.5 s after the last viewer
        // showImageWithLoad opens the viewer in report mode 1 for request 3.
        bridge(login).showImageWithLoad(new String[]{"https://img.example/r.jpg"}, "血常规", new String[]{"r1"}, 0);
        viewer = screen.getNextStartedActivityForResult();
        assertEquals(3, viewer.requestCode);
        assertEquals(1, viewer.intent.getIntExtra("mode", 0));
        int reloads = web(login).getReloadInvocations();
        screen.receiveResult(viewer.intent, 3, null);
        // Answering request 3, even with no data, reloads the web view exactly once.
        assertEquals(reloads + 1, web(login).getReloadInvocations());

        // With three images and no crop, local upload starts the album for request 1005 with a
        // limit of 3. Its result of picked file paths goes up in one request before endUpload is
        // called on the page.
        fromPage(() -> bridge(login).uploadMultipleImages(3, false));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        ShadowActivity.IntentForResult album = screen.getNextStartedActivityForResult();
        assertEquals(1005, album.requestCode);
        assertEquals(3, album.intent.getIntExtra("maxSize", 0));
        screen.receiveResult(album.intent, 1, new Intent().putStringArrayListExtra("imageUrls", new ArrayList<>(Arrays.asList(photo("a.png").getPath()))));
        waitForJs(login, "javascript:endUpload('");
        assertEquals(1, store.requests("/upapi/upload/fileUploadMultiFile").size());
    }

    /** Checks: a gallery photo to be cropped is uploaded after the crop; every page load stores the version. */
    @Test
    public void croppedPhotoIsUploaded() throws Exception {
        loginAs("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Uri picked = Gallery.addPhoto("picked.png");
        LoginActivity login = open(new Intent());
        ShadowActivity screen = shadowOf(login);
        // onPageFinished is called by hand, and the page load must store the app version into the
        // page's localStorage.
        web(login).getWebViewClient().onPageFinished((android.webkit.WebView) ((WebView) login.findViewById(R.id.wv_webview)).getChildAt(0), "https://patient.example/");
        assertTrue(lastJs(login).startsWith("javascript:window.localStorage.setItem('version','"));

        // With one image and crop on, a gallery pick on request 1001 leads to a crop screen on
        // request 1003 given the picked file's path.
        fromPage(() -> bridge(login).uploadMultipleImages(1, true));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertEquals(1001, gallery.requestCode);
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(1003, crop.requestCode);
        assertEquals(Gallery.path(picked), crop.intent.getStringExtra("url"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The crop answer carries the PNG bytes of a blank 100 by 100 bitmap, and those bytes are
        // uploaded once.
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        screen.receiveResult(crop.intent, 1003, new Intent().putExtra("bytes", png.toByteArray()));
        waitForJs(login, "javascript:endUpload('");
        assertEquals(1, store.requests("/upapi/upload/fileUploadMultiFile").size());
    }

    /**
     * Writes a blank 8 by 8 PNG into the app cache directory and returns the file. The
     * try-with-resources closes the stream before the path is handed to the album result.
     */
    static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

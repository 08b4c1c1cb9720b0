/*
 * Tests the screen that hosts the H5 pages in the X5 WebView. ShadowRecordingWebView records each
 * URL and javascript: call loaded, the reloads, the goBack calls and the object registered as
 * window.sonic. The helpers open the screen with param_url and param_mode, call the
 * WebViewClient's callbacks on the inner android.webkit.WebView, and read the last javascript sent
 * to the page. Bridge methods are called as the page would call them, and results come back
 * through receiveResult. Each test follows one round trip: a page call, then a started screen or
 * upload, then the javascript the activity loads in reply.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.cookie.CookieStore;
import app.login.JsBridge;
import app.util.PreferenceHelper;
import app.util.UpdateHelper;
import dialog.UploadImageDialog;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.view.WeShareActivity;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import testsupport.BackendTest;
import testsupport.Gallery;
import testsupport.ShadowRecordingWebView;

/**
 * Installs the recording shadow for every test in the class, so web() can read what each WebView
 * loaded.
 */
@Config(shadows = ShadowRecordingWebView.class)
public class UrlWebActivityTest extends BackendTest {

    /**
     * The host matches the cookie URLs used in the cookie and back-key tests, so cookies set for
     * it apply to this page.
     */
    static final String PAGE = "https://h5host.example/index.html";

    static Intent page(String action) {
        // Mode 2 is set on every page intent; open() of an intent lacking the URL or the mode
        // finishes the screen.
        return new Intent(action).putExtra("param_url", PAGE).putExtra("param_mode", 2);
    }

    static UrlWebActivity open(Intent intent) {
        return Robolectric.buildActivity(UrlWebActivity.class, intent).setup().get();
    }

    /** What the X5 WebView's inner system WebView was asked to load. */
    static ShadowRecordingWebView web(Activity a) {
        return ShadowRecordingWebView.of((WebView) a.findViewById(R.id.wv_webview));
    }

    /** The object the page calls as window.sonic. */
    static JsBridge bridge(Activity a) {
        // The cast needs the object registered under sonic to be a JsBridge.
        return (JsBridge) web(a).getJavascriptInterface("sonic");
    }

    static String lastJs(Activity a) {
        // javascript is posted to the main looper, so it is idled first or the last URL would
        // still be the earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        return web(a).getLastLoadedUrl();
    }

    static android.webkit.WebView inner(Activity a) {
        // The client callbacks take the system WebView, which is the X5 view's first child.
        return (android.webkit.WebView) ((WebView) a.findViewById(R.id.wv_webview)).getChildAt(0);
    }

    /** The page has finished loading (as the WebView reports it). */
    static void pageFinished(Activity a) {
        // Calls the registered client directly, as the WebView does at the end of a load.
        web(a).getWebViewClient().onPageFinished(inner(a), PAGE);
    }

    static File imageFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 8 by 8 PNG so uploads have a non-empty, decodable file to read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static View findText(View v, String text) {
        // contentEquals compares the text whatever CharSequence type the view holds, spans
        // included.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Depth first: children are searched in order and the first match wins; null means no
            // view has the text.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The h5host cookies go into the WebView, the page loads; on finish the version is stored and the route replaced once. */
    @Test
    public void opensPageWithCookiesAndRoutesOnce() {
        HttpUrl h5 = HttpUrl.parse("https://h5host.example/");
        // The cookie goes into the app's own CookieStore; opening the page must copy it into the
        // WebView's CookieManager.
        new CookieStore(RuntimeEnvironment.getApplication()).saveCookie(h5, Cookie.parse(h5, "SESSION=abc; Path=/"));
        UrlWebActivity a = open(page("doctorOpen").putExtra("jsBody", "{name: 'PatientInfo'}"));
        ShadowRecordingWebView web = web(a);

        assertEquals(PAGE, web.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("SESSION=abc"));
        pageFinished(a);
        // Finished twice to show which javascript repeats and which does not.
        pageFinished(a);

        String version = "javascript:window.localStorage.setItem('version','" + UpdateHelper.getVersionName(a) + "')";
        String route = "javascript:window.h5app.$router.replace({\"name\":\"PatientInfo\"})";
        // Load order: the page, then version and route from the first finish, then only version
        // from the second, so the jsBody route is replaced once.
        assertEquals(Arrays.asList(PAGE, version, route, version), web.loaded);
        // The history is cleared once the route is replaced.
        assertTrue(web.wasClearHistoryCalled());
        // The loading view is hidden once the page has finished.
        assertEquals(View.GONE, a.findViewById(R.id.url_loading).getVisibility());
    }

    /** The WebView reports that loading the page (mainFrame) or one of its parts failed. */
    static void loadError(Activity a, boolean mainFrame) {
        // Builds a WebResourceRequest through a dynamic proxy: getUrl gives PAGE, every boolean
        // method, isForMainFrame among them, gives mainFrame, and the rest give null.
        android.webkit.WebResourceRequest request = (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                UrlWebActivityTest.class.getClassLoader(), new Class<?>[]{android.webkit.WebResourceRequest.class},
                (proxy, m, args) -> m.getName().equals("getUrl") ? Uri.parse(PAGE) : m.getReturnType() == boolean.class ? mainFrame : null);
        web(a).getWebViewClient().onReceivedError(inner(a), request, new android.webkit.WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the name-resolution description.
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    /** Checks: no url or mode → finish; a failed image leaves the page; a load error shows loading_fail after 5 s and a tap reloads; Xiaomi badge; a new intent loads its page. */
    @Test
    public void missingExtrasLoadErrorAndNewIntent() {
        assertTrue(open(new Intent().putExtra("param_mode", 2)).isFinishing());
        // Either extra missing makes the activity finish during setup.
        assertTrue(open(new Intent().putExtra("param_url", PAGE)).isFinishing());

        ActivityController<UrlWebActivity> controller = Robolectric.buildActivity(UrlWebActivity.class, page(null)).setup();
        UrlWebActivity a = controller.get();
        loadError(a, false); // an image of the page fails: the page stays shown
        TextView fail = a.findViewById(R.id.loading_fail);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // A failure outside the main frame never shows loading_fail, even after the full 5
        // seconds.
        assertEquals(View.GONE, fail.getVisibility());
        loadError(a, true);
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // A main-frame failure shows nothing for the first 4 seconds.
        assertEquals(View.GONE, fail.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // At 5 seconds after the main-frame error, loading_fail is shown.
        assertEquals(View.VISIBLE, fail.getVisibility());
        fail.performClick();
        assertEquals(1, web(a).getReloadInvocations());
        // Tapping the fail view reloads the page once and hides the view.
        assertEquals(View.GONE, fail.getVisibility());

        ShadowBuild.setManufacturer("Xiaomi");
        pageFinished(a);
        // With the manufacturer set above, a page finish ends with the badge call.
        assertEquals("javascript:updateApplicationIconBadgeNumber()", web(a).getLastLoadedUrl());

        controller.newIntent(new Intent().putExtra("param_url", "https://h5host.example/other.html").putExtra("param_mode", 2));
        // A new intent loads its own URL in the same WebView.
        assertEquals("https://h5host.example/other.html", web(a).getLastLoadedUrl());
    }

    /** Back with history: hierarchy=1 finishes, alertBeforeBack=true asks the page, otherwise the WebView goes back. */
    @Test
    public void backKeyFollowsPageCookies() {
        UrlWebActivity a = open(page(null));
        // The WebView must report history, or back would not reach these cookie checks.
        web(a).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        CookieManager.getInstance().setCookie("https://h5host.example/", "hierarchy=2");
        CookieManager.getInstance().setCookie("https://h5host.example/", "alertBeforeBack=true");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // With hierarchy 2 and alertBeforeBack true, back is consumed and the page is asked
        // through cancelWrite.
        assertEquals("javascript:cancelWrite()", lastJs(a));
        CookieManager.getInstance().setCookie("https://h5host.example/", "alertBeforeBack=false");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With alertBeforeBack false the WebView goes back one step, and the screen stays.
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        CookieManager.getInstance().setCookie("https://h5host.example/", "hierarchy=1");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // hierarchy 1 finishes the screen even though the WebView still has history.
        assertTrue(a.isFinishing());
    }

    /** Check: without the page's cookies back is the normal back, not the WebView's. */
    @Test
    public void backKeyWithoutCookiesIsNormalBack() {
        UrlWebActivity a = open(page(null));
        web(a).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Without the cookies the WebView's history is left alone, and nothing is loaded after
        // PAGE.
        assertEquals(0, web(a).getGoBackInvocations());
        assertEquals(PAGE, lastJs(a));
    }

    /** The broadcasts and onPause keep the page in sync. */
    @Test
    public void receiversKeepPageInSync() {
        ActivityController<UrlWebActivity> controller = Robolectric.buildActivity(UrlWebActivity.class, page(null)).setup();
        UrlWebActivity a = controller.get();
        new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE).putInt("dr100001", 4);
        a.sendBroadcast(new Intent("doctorBadge").putExtra("targetAccount", "dr100001"));
        // The count stored under the broadcast's targetAccount is sent as a one-entry JSON map.
        assertEquals("javascript:updateNum({\"dr100001\":4})", lastJs(a));
        a.sendBroadcast(new Intent("wePaySuccess"));
        // A payment success tells the page to refresh its data.
        assertEquals("javascript:updateData()", lastJs(a));
        a.sendBroadcast(new Intent("wePayBack"));
        shadowOf(Looper.getMainLooper()).idle();
        // wePayBack reloads the page, once the main looper has run the posted work.
        assertEquals(1, web(a).getReloadInvocations());
        controller.pause();
        // Pausing the screen asks the page to update the app icon badge.
        assertEquals("javascript:updateApplicationIconBadgeNumber()", lastJs(a));
        a.sendBroadcast(new Intent("doctorOffline"));
        shadowOf(Looper.getMainLooper()).idle();
        // The offline broadcast finishes the screen once the looper has run.
        assertTrue(a.isFinishing());
    }

    /** The unread counts of the page's accounts go back through computeUnhandled on the main thread. */
    @Test
    public void patientListGetsUnreadCounts() throws Exception {
        UrlWebActivity a = open(page(null));
        new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE).putInt("p1", 2);
        // Called from another thread, as page calls arrive, rather than the main thread.
        Thread js = new Thread(() -> bridge(a).getPatientList(new String[]{"p1", "p2"}));
        js.start();
        js.join();
        // Right after the call the last URL is still PAGE: the reply is posted to the main thread
        // and not yet run.
        assertEquals(PAGE, web(a).getLastLoadedUrl());
        // p1 has 2 unread and p2 none stored, so p2 is sent as 0 in the same map.
        assertEquals("javascript:computeUnhandled({\"p1\":2,\"p2\":0})", lastJs(a));
    }

    /** The push route's page reloads with the push intent dropped; any other page name loads param_url again. */
    @Test
    public void urlNameReloadsPushRouteOnce() throws Exception {
        UrlWebActivity a = open(page("doctorPush").putExtra("push", "{\"name\":\"RemindList\"}"));
        fromPage(() -> bridge(a).getUrlName("RemindList"));
        // The name matches the push extra's route, so the page reloads once.
        assertEquals(1, web(a).getReloadInvocations());
        web(a).loaded.clear();
        pageFinished(a);
        // The next finish sends no router call, which shows the push intent was dropped after the
        // reload.
        assertFalse(web(a).loaded.stream().anyMatch(u -> u.contains("$router")));
        web(a).loaded.clear();
        fromPage(() -> bridge(a).getUrlName("Home"));
        // Any other name loads param_url again, and nothing else.
        assertEquals(Arrays.asList(PAGE), web(a).loaded);
    }

    /** goBack hides the upload spinner and goes back in the WebView, or finishes without history. */
    @Test
    public void goBackUsesHistoryThenFinishes() throws Exception {
        UrlWebActivity a = open(page(null));
        a.findViewById(R.id.upload_loading).setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle(); // laid out, as the spinner is while it shows
        web(a).setCanGoBack(true);
        fromPage(() -> bridge(a).goBack(1));
        shadowOf(Looper.getMainLooper()).idle();
        // goBack hides the upload spinner before it acts on the history.
        assertEquals(View.GONE, a.findViewById(R.id.upload_loading).getVisibility());
        // With history the WebView goes back one step, and the screen stays.
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        fromPage(() -> bridge(a).goBack(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Without history the same call finishes the screen.
        assertTrue(a.isFinishing());
    }

    /** Several photos from the album are uploaded and handed to the page through endUpload. */
    @Test
    public void uploadsAlbumPhotosToPage() throws Exception {
        UrlWebActivity a = open(page(null));
        // Storage is granted so the album opens without a permission request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fromPage(() -> bridge(a).uploadMultipleImages(3, false));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1005, album.requestCode);
        assertEquals(CustomAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // The album gets the limit given to uploadMultipleImages, 3 here, as maxSize, for request
        // code 1005.
        assertEquals(3, album.intent.getIntExtra("maxSize", 0));

        ArrayList<String> paths = new ArrayList<>(Arrays.asList(imageFile("a.png").getPath(), imageFile("b.png").getPath()));
        // The album answers with result code 1 and the chosen paths under imageUrls.
        shadowOf(a).receiveResult(album.intent, 1, new Intent().putStringArrayListExtra("imageUrls", paths));
        // The spinner shows while the uploads run.
        assertEquals(View.VISIBLE, a.findViewById(R.id.upload_loading).getVisibility());
        waitFor("endUpload", () -> web(a).getLastLoadedUrl().startsWith("javascript:endUpload("));
        assertEquals(2, store.files.size());
        assertTrue(web(a).getLastLoadedUrl().contains("\"imageUrl\":\"http%3A%2F%2F127.0.0.1%3A"));
        assertEquals(View.GONE, a.findViewById(R.id.upload_loading).getVisibility());
        // After a successful upload the spinner is hidden and the upload dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Checks: uploadImages opens the album with its default limit; a refused upload, or a photo no longer there, hides the spinner and tells the page nothing. */
    @Test
    public void uploadErrorHidesSpinner() throws Exception {
        UrlWebActivity a = open(page(null));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fromPage(() -> bridge(a).uploadImages());
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1005, album.requestCode);
        // uploadImages sets no maxSize, so the album uses its own default.
        assertFalse(album.intent.hasExtra("maxSize"));

        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
        empty.createNewFile();
        shadowOf(a).receiveResult(album.intent, 1, new Intent().putStringArrayListExtra("imageUrls", new ArrayList<>(Arrays.asList(empty.getPath()))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.upload_loading).getVisibility());
        waitFor("the refusal", () -> a.findViewById(R.id.upload_loading).getVisibility() == View.GONE);
        assertEquals(PAGE, web(a).getLastLoadedUrl());
        // The empty file is refused: the spinner goes, no javascript is sent, and the store holds
        // no file.
        assertTrue(store.files.isEmpty());

        // a picked photo that is gone by the time it is read fails the same way
        fromPage(() -> bridge(a).uploadImages());
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        album = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(album.intent, 1, new Intent().putStringArrayListExtra("imageUrls", new ArrayList<>(Arrays.asList(empty.getPath() + ".gone"))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.upload_loading).getVisibility());
        // A path with no file behind it hides the spinner in the same way.
        waitFor("the failure", () -> a.findViewById(R.id.upload_loading).getVisibility() == View.GONE);
    }

    /** Camera branch: uploadImages' camera photo is uploaded and also saved to the gallery. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the photo
    public void cameraPhotoIsUploadedAndSavedToGallery() throws Exception {
        UrlWebActivity a = open(page(null));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Called on the test thread; the camera branch needs only the camera permission.
        bridge(a).uploadImages();
        UploadImageDialog dialog = (UploadImageDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.upload_from_camera).performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The camera opens for request code 1002.
        assertEquals(1002, camera.requestCode);
        // The photo is written to the file the dialog chose, and the camera result carries no
        // data, so the activity must read that file.
        try (FileOutputStream out = new FileOutputStream(dialog.getImageFile())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("endUpload", () -> web(a).getLastLoadedUrl().startsWith("javascript:endUpload("));
        assertEquals(1, store.files.size());
        // The photo is also saved to the gallery, which the media scanner shadow records by path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dialog.getImageFile().getPath()));
    }

    /** Crop branch: one photo from the system picker goes through CropActivity and is uploaded as PNG bytes. */
    @Test
    public void croppedPickerPhotoIsUploadedAsPng() throws Exception {
        UrlWebActivity a = open(page(null));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(a).uploadMultipleImages(1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        // Cropping one image uses the system picker, request code 1001, instead of the album.
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        Uri row = Gallery.addPhoto("c.png");
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(row));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1003, crop.requestCode);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Gallery adds a media row; its file path, not the content URI, is handed to CropActivity
        // for request code 1003.
        assertEquals(Gallery.path(row), crop.intent.getStringExtra("url"));

        shadowOf(a).receiveResult(crop.intent, 1003, new Intent().putExtra("bytes", new byte[]{1, 2, 3}));
        waitFor("endUpload", () -> web(a).getLastLoadedUrl().startsWith("javascript:endUpload("));
        // The crop returns raw bytes, and the upload is stored under a name ending in .png.
        assertTrue(store.files.values().iterator().next().name.endsWith(".png"));
    }

    /** Check: a picked file that no provider answers for is neither cropped nor uploaded, and the page stays. */
    @Test
    public void pickerFileWithoutPathIsSkipped() throws Exception {
        UrlWebActivity a = open(page(null));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(a).uploadMultipleImages(1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // No provider answers for this URI, so no file path can be found for it.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files.example/shared.png")));
        // Nothing is cropped: no second for-result start follows.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(View.GONE, a.findViewById(R.id.upload_loading).getVisibility());
        assertFalse(a.isFinishing());
    }

    /** showImage opens the viewer (repeat within 1.5 s ignored); deleted indexes go back through deleteImg. */
    @Test
    public void showImageOpensViewerAndDeletesOnPage() {
        UrlWebActivity a = open(page(null));
        bridge(a).showImage(new String[]{"u0", "u1", "u2"}, 1, true);
        bridge(a).showImage(new String[]{"u0"}, 0, false);
        IntentForResult viewer = shadowOf(a).getNextStartedActivityForResult();
        // The second call comes within 1.5 seconds of the first, so only one viewer starts.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(1, viewer.requestCode);
        assertEquals(ImageWebActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(0, viewer.intent.getIntExtra("mode", -1));
        assertEquals(Arrays.asList("u0", "u1", "u2"), viewer.intent.getStringArrayListExtra("urls"));
        assertEquals(1, viewer.intent.getIntExtra("position", -1));
        // Viewer mode 0 gets all URLs, the start position 1 and the delete flag, for request code
        // 1.
        assertTrue(viewer.intent.getBooleanExtra("canDelete", false));

        web(a).loaded.clear();
        shadowOf(a).receiveResult(viewer.intent, 1, new Intent().putIntegerArrayListExtra("indexList", new ArrayList<>(Arrays.asList(2, 0))));
        // Each deleted index is sent as its own deleteImg call, in the order returned: 2, then 0.
        assertEquals(Arrays.asList("javascript:deleteImg('2')", "javascript:deleteImg('0')"), web(a).loaded);
    }

    /** showImageWithLoad opens the replacing viewer (repeat guard); result 3 reloads and sets the hierarchy on the next page. */
    @Test
    public void showImageWithLoadReloadsAfterReplace() {
        UrlWebActivity a = open(page(null));
        bridge(a).showImageWithLoad(new String[]{"u0", "u1"}, "检查报告", new String[]{"r1", "r2"}, 1);
        bridge(a).showImageWithLoad(new String[]{"u0"}, "x", new String[]{"r1"}, 0);
        IntentForResult viewer = shadowOf(a).getNextStartedActivityForResult();
        // The repeat guard applies here too, so the second call starts nothing.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(3, viewer.requestCode);
        assertEquals(1, viewer.intent.getIntExtra("mode", 0));
        assertEquals(Arrays.asList("r1", "r2"), viewer.intent.getStringArrayListExtra("ids"));
        // Mode 1 carries the ids and the title instead of a start position, for request code 3.
        assertEquals("检查报告", viewer.intent.getStringExtra("title"));

        shadowOf(a).receiveResult(viewer.intent, 3, null);
        // Result 3 reloads the page.
        assertEquals(1, web(a).getReloadInvocations());
        pageFinished(a);
        // The finish after that reload sends setHierarchy to the page.
        assertTrue(web(a).loaded.contains("javascript:setHierarchy()"));
    }

    /** Alipay answers not paid, so the fail dialog shows and the page is not told to update. */
    @Test
    public void patpayNotPaidShowsFailDialog() {
        UrlWebActivity a = open(page(null));
        bridge(a).patpay("app_id=1&biz_content=%7B%7D&sign=x");
        waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), a.getString(R.string.pay_fail_tips)));
        // A payment that is not paid shows the fail dialog and sends the page no update.
        assertEquals(PAGE, web(a).getLastLoadedUrl());
    }

    /** relogin broadcasts doctorOffline and closes the page. */
    @Test
    public void reloginBroadcastsOffline() {
        UrlWebActivity a = open(page(null));
        bridge(a).relogin();
        // The first broadcast sent is doctorOffline, which other screens act on.
        assertEquals("doctorOffline", shadowOf(a.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(a.isFinishing());
    }

    /** The scanner's code goes back to the page through getQRCode. */
    @Test
    public void scanQRCodeReturnsCodeToPage() {
        UrlWebActivity a = open(page(null));
        bridge(a).scanQRCode();
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10087, scan.requestCode);
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(scan.intent, 10087, new Intent().putExtra("invitationCode", "100003"));
        // The code is sent as a JSON string, quoted, through getQRCode.
        assertEquals("javascript:getQRCode(\"100003\")", web(a).getLastLoadedUrl());
    }

    /** Check: backing out of the scanner returns no data, and the page stays as it was. */
    @Test
    public void scannerBackedOutKeepsPage() {
        UrlWebActivity a = open(page(null));
        bridge(a).scanQRCode();
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PAGE, web(a).getLastLoadedUrl());
        // A cancelled scan sends nothing to the page, and the screen stays.
        assertFalse(a.isFinishing());
    }

    /** share opens the WeChat share sheet with a url ShareMessage. */
    @Test
    public void shareOpensShareSheet() {
        UrlWebActivity a = open(page(null));
        bridge(a).share("{\"title\":\"T\",\"desc\":\"D\",\"link\":\"https://h5host.example/s\"}");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WeShareActivity.class.getName(), next.getComponent().getClassName());
        ShareMessage message = next.getParcelableExtra("shareMessage");
        assertEquals("url", message.getType());
        assertEquals("T", message.getTitle());
        assertEquals("D", message.getDescription());
        // The JSON's title, desc and link map to the ShareMessage's title, description and web
        // page URL, with type url.
        assertEquals("https://h5host.example/s", message.getWebPageUrl());
    }

    /** signOut clears the session and the WebView cache, opens the login and tells Home. */
    @Test
    public void signOutClearsSessionAndOpensLogin() throws Exception {
        loginAs("13800000001", "123456");
        new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE).putInt("p1", 2);
        UrlWebActivity a = open(page(null));
        bridge(a).signOut();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored userId is cleared, so the value read falls back to the empty default.
        assertEquals("", new PreferenceHelper("loginMessage", Context.MODE_PRIVATE).getString("userId", ""));
        assertEquals(0, new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE).getInt("p1", 0));
        assertTrue(new CookieStore(a).allCookies().isEmpty());
        // Besides the session and the unread counts, the WebView's cache is cleared.
        assertTrue(web(a).wasClearCacheCalled());
        assertEquals(LoginNewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The doctorSignOut broadcast tells Home; it is looked up among all broadcasts because
        // others may come first.
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "doctorSignOut".equals(i.getAction())));
        assertTrue(a.isFinishing());
    }

    /** toindex opens the chat and clears the account's count on the page. */
    @Test
    public void toindexOpensChat() {
        UrlWebActivity a = open(page(null));
        bridge(a).toindex("/chat", "dr100001", "blue");
        assertEquals(ConversationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening the chat also sets that account's count to 0 on the page.
        assertEquals("javascript:updateNum({\"dr100001\":0})", lastJs(a));
    }

    /** phoneCall dials with CALL_PHONE, and only asks for it without. */
    @Test
    public void phoneCallNeedsPermission() {
        UrlWebActivity a = open(page(null));
        bridge(a).phoneCall("01088886666");
        // Without CALL_PHONE the call only asks for it, with request code 1.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // Robolectric records the permission request as a started activity; that is the only
        // start, so no call is placed.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge(a).phoneCall("01088886666");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once granted, the call dials the number straight away with ACTION_CALL.
        assertEquals("tel:01088886666", call.getDataString());
    }

    /** setBadge and updateQuestionStatus are accepted and change nothing. */
    @Test
    public void setBadgeAndQuestionStatusDoNothing() {
        UrlWebActivity a = open(page(null));
        bridge(a).setBadge(3);
        bridge(a).updateQuestionStatus("1", "d1", "2", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(PAGE), web(a).loaded);
        // After the looper has run, only PAGE has been loaded and no screen has started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

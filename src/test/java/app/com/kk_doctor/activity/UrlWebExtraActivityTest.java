/*
 * Drives UrlWebExtraActivity under Robolectric with the recording WebView shadow. The push intents
 * carry a page URL, mode 2 and a routing key plus extras. The helpers reach the recording shadow
 * and the inner platform WebView. afterPageFinished clears the recorded loads, fires the client's
 * onPageFinished and returns what the activity loaded in response. The tests cover copying cookies
 * from CookieStore, the javascript routing URLs for each key, finishing on bad extras, the JS
 * bridge registered as "sonic", and the photo dialog answering the page's file chooser through
 * both the newer and the older callback.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import app.com.kk_doctor.R;
import app.cookie.CookieStore;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;
import testsupport.Gallery;
import testsupport.ShadowRecordingWebView;

/**
 * The recording shadow is what makes the loaded list, the last loaded URL and the goBack count
 * readable in these tests.
 */
@Config(shadows = ShadowRecordingWebView.class)
public class UrlWebExtraActivityTest extends BackendTest {

    static final String PAGE = "https://h5.example/q.html";

    static UrlWebExtraActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, so the returned activity has
        // already loaded its URL and set its clients.
        return Robolectric.buildActivity(UrlWebExtraActivity.class, intent).setup().get();
    }

    static Intent push(String url, String key) {
        // A URL with mode 2 is the case that does not finish; the key picks which router call is
        // injected once the page finishes.
        return new Intent("push").putExtra("param_url", url).putExtra("param_mode", 2).putExtra("key", key);
    }

    static ShadowRecordingWebView web(Activity a) {
        return ShadowRecordingWebView.of((WebView) a.findViewById(R.id.wv_webview));
    }

    static android.webkit.WebView inner(Activity a) {
        // The first child of the Tencent WebView is cast to the platform WebView, and that inner
        // view is what the client callbacks below are handed.
        return (android.webkit.WebView) ((WebView) a.findViewById(R.id.wv_webview)).getChildAt(0);
    }

    static List<String> afterPageFinished(Activity a) {
        // The list is cleared first so the result holds only what onPageFinished loads, not the
        // initial page load.
        web(a).loaded.clear();
        web(a).getWebViewClient().onPageFinished(inner(a), PAGE);
        return web(a).loaded;
    }

    /**
     * Every routed page is expected to get this localStorage line first, before any router call.
     */
    static final String HIERARCHY = "javascript:window.localStorage.setItem('hierarchy', 1)";

    /** A questionnaire page gets the h5.example cookies, and on finish the hierarchy and its route. */
    @Test
    public void questionnaireRoutesWithQuery() {
        HttpUrl h5 = HttpUrl.parse("https://h5.example/");
        // A cookie saved for the page's host before opening must reach the engine's CookieManager
        // for that URL.
        new CookieStore(RuntimeEnvironment.getApplication()).saveCookie(h5, Cookie.parse(h5, "SESSION=abc; Path=/"));
        UrlWebExtraActivity a = open(push(PAGE, "Questionnaire").putExtra("did", "d1").putExtra("templateId", "t1").putExtra("tRelaId", "r1"));
        assertEquals(PAGE, web(a).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("SESSION=abc"));
        // Questionnaire uses replace rather than push, and templateId from the extras appears in
        // the query as template_id.
        assertEquals(Arrays.asList(HIERARCHY,
                "javascript:window.h5app.$router.replace({name: 'Questionnaire', query: {did: 'd1', template_id: 't1', tRelaId: 'r1'}})"),
                afterPageFinished(a));
    }

    /** Routes by key, no cookies for other hosts, a questionnaire without ids does not route, bad extras finish. */
    @Test
    public void routesByKeyAndChecks() {
        // DoctorDetail passes drNo as the id param, while MyOrder routes with no params at all.
        assertEquals(Arrays.asList(HIERARCHY, "javascript:window.h5app.$router.push({name: 'DoctorDetail',params: {id:'100003'}})"),
                afterPageFinished(open(push(PAGE, "DoctorDetail").putExtra("drNo", "100003"))));
        assertEquals(Arrays.asList(HIERARCHY, "javascript:window.h5app.$router.push({name: 'MyOrder'})"),
                afterPageFinished(open(push(PAGE, "MyOrder"))));
        // QuestionnaireDetail with did but no templateId gets only the hierarchy line and no
        // route.
        assertEquals(Arrays.asList(HIERARCHY), afterPageFinished(open(push(PAGE, "QuestionnaireDetail").putExtra("did", "d1"))));

        HttpUrl h5 = HttpUrl.parse("https://h5.example/");
        new CookieStore(RuntimeEnvironment.getApplication()).saveCookie(h5, Cookie.parse(h5, "SESSION=abc; Path=/"));
        open(push("https://other.example/p.html", "MyOrder"));
        // The cookie stored for h5.example is not copied for a page on another host, so the engine
        // has none there.
        assertEquals(null, CookieManager.getInstance().getCookie("https://other.example/p.html"));

        // A missing param_url, and then a mode of -1, each make the activity finish during setup.
        assertTrue(open(new Intent("push").putExtra("param_mode", 2)).isFinishing());
        assertTrue(open(new Intent("push").putExtra("param_url", PAGE).putExtra("param_mode", -1)).isFinishing());
    }

    /** Bridge: goBack finishes; crashBack shows the network dialog whose confirm goes back, or finishes for mode 1. */
    @Test
    public void bridgeGoBackAndCrashBack() {
        UrlWebExtraActivity a = open(push(PAGE, "MyOrder"));
        // The object registered under "sonic" is the activity's JsBridge, so its methods can be
        // called directly.
        UrlWebExtraActivity.JsBridge bridge = (UrlWebExtraActivity.JsBridge) web(a).getJavascriptInterface("sonic");
        // With back history available, confirming the mode-0 crash dialog goes back once and
        // leaves the activity running.
        web(a).setCanGoBack(true);
        bridge.crashBack(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(UrlWebActivityTest.findText(dialog.getWindow().getDecorView(), "网络异常，请重试！") != null);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // With mode 1 the same confirm button finishes the activity instead.
        bridge.crashBack(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(a.isFinishing());

        UrlWebExtraActivity b = open(push(PAGE, "MyOrder"));
        ((UrlWebExtraActivity.JsBridge) web(b).getJavascriptInterface("sonic")).goBack(0);
        // goBack from the bridge finishes a fresh activity whose back history was never set.
        assertTrue(b.isFinishing());
    }

    /**
     * The list is static so the anonymous callback can append to it. showFileChooser clears it,
     * and each answer, including a null one, adds one entry.
     */
    static final List<Uri[]> chosen = new ArrayList<>();

    static void showFileChooser(Activity a) {
        chosen.clear();
        // The params ask to open images; the activity answers by showing its photo dialog rather
        // than a system chooser.
        web(a).getWebChromeClient().onShowFileChooser(inner(a), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    /** In the photo dialog the user picks a gallery photo; returns it. */
    static Uri pickFromGallery(Activity a) throws Exception {
        // The local-upload button must start a picker for result with request code 1001.
        // receiveResult then delivers RESULT_OK with the photo's Uri as data.
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        Uri photo = Gallery.addPhoto("p.png");
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return photo;
    }

    /** A page's file input opens the photo dialog; the picked photo goes back to the page. */
    @Test
    public void fileInputGetsPickedPhoto() throws Exception {
        UrlWebExtraActivity a = open(push(PAGE, "MyOrder"));
        // The write-storage permission is granted before choosing, so the gallery path runs with
        // it present.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        showFileChooser(a);
        Uri photo = pickFromGallery(a);
        assertEquals(1, chosen.size());
        // Exactly one answer holding just the picked Uri, and the dialog is closed afterwards.
        assertEquals(Arrays.asList(photo), Arrays.asList(chosen.get(0)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** On an engine with the older chooser callback: the same dialog, and the photo goes back as one Uri. */
    @Test
    public void olderFileInputGetsPickedPhoto() throws Exception {
        UrlWebExtraActivity a = open(push(PAGE, "MyOrder"));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Uri> one = new ArrayList<>();
        ((WebView) a.findViewById(R.id.wv_webview)).getWebChromeClient().openFileChooser(one::add, "image/*", "");
        // The older callback receives the Uri itself rather than an array.
        assertEquals(Arrays.asList(pickFromGallery(a)), one);
    }

    /** Cancelling the dialog, or closing it with the back key, answers the page with no file. */
    @Test
    public void fileInputCancelAnswersNoFile() {
        UrlWebExtraActivity a = open(push(PAGE, "MyOrder"));
        showFileChooser(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_cancel).performClick();
        // Cancel answers once, with a null array.
        assertEquals(Collections.singletonList(null), chosen);
        showFileChooser(a);
        // The back key cancels the dialog. Idling the main looper lets the posted cancel handling
        // run before the check. showFileChooser cleared the list again, so one null is still
        // expected.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(null), chosen);
    }
}

/*
 * Shows one web page, given by the param_url extra, in the com.tencent.smtt WebView and links it
 * to the app. initViews checks the extras and sets up two clients. The chrome client answers page
 * file inputs through UploadImageDialog and onActivityResult. The page client, once a page
 * finishes, sends the page's h5app.$router to a screen named by push extras. It then applies the
 * settings, the "sonic" JsBridge and the cookies, and loads the URL. The filePathCallback and
 * chooserDialog fields carry a file request from the chooser to onActivityResult, and the intent
 * field is read again on each finished page.
 */
package app.com.kk_doctor.activity;

import app.cookie.CookieStore;
import app.util.DebugLog;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import dialog.NormalDialog;
import dialog.UploadImageDialog;

import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * Needs a non-empty param_url; a "push" action with a key extra also selects the screen shown
 * inside the page.
 */
public class UrlWebExtraActivity extends BaseActivity {

    private WebView webView;
    /**
     * Callback of the latest page file request. onShowFileChooser sets it, and it is answered by
     * the dialog listeners or by onActivityResult.
     */
    private ValueCallback filePathCallback;
    /**
     * Dialog of the latest file request; onActivityResult reads its image file for code 1002 and
     * dismisses it.
     */
    private UploadImageDialog chooserDialog;
    private TextView loadingView;
    /**
     * Kept so onPageFinished can read the push action and extras after loading.
     */
    private Intent intent;
    private String url;

    @Override protected void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons over a light status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initViews();
    }

    @Override protected void initViews() {
        intent = getIntent();
        url = intent.getStringExtra("param_url");
        // An absent param_mode counts as 1; only -1 closes the screen.
        int paramMode = intent.getIntExtra("param_mode", 1);
        // Finishes before any view or WebView is set up, for example when param_url is missing or
        // empty.
        if (TextUtils.isEmpty(url) || -1 == paramMode) {
            finish();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            loadingView = findViewById(R.id.url_loading);
            webView = findViewById(R.id.wv_webview);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override public boolean onShowFileChooser(WebView webView,
                                                           final ValueCallback<Uri[]> filePathCallback,
                                                           FileChooserParams fileChooserParams) {
                    DebugLog.log("onShowFileChooser", "---");
                    chooserDialog = new UploadImageDialog(UrlWebExtraActivity.this);
                    // Overwrites any earlier request, so only the newest file input gets an
                    // answer.
                    UrlWebExtraActivity.this.filePathCallback = filePathCallback;
                    chooserDialog.setDismissListener(new UploadImageDialog.DismissListener() {
                        @Override public void onDismiss() {
                            UrlWebExtraActivity
                                    .this.filePathCallback.onReceiveValue(null);
                        }
                    });
                    // the back key closes the dialog without the listener above: the page gets no file too
                    chooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                            UrlWebExtraActivity.this.filePathCallback.onReceiveValue(null);
                        }
                    });
                    chooserDialog.show();
                    // Returning true tells the engine the app will answer the callback itself.
                    return true;
                }

                @Override
                public void openFileChooser(final ValueCallback<Uri> filePathCallback,
                                            String acceptType,
                                            String capture) {
                    DebugLog.log("openFileChooser", "---");
                    // the older engine takes one Uri: the same dialog answers it with the first one
                    onShowFileChooser(webView, new ValueCallback<Uri[]>() {
                        @Override public void onReceiveValue(Uri[] uris) {
                            filePathCallback.onReceiveValue(uris == null ? null : uris[0]);
                        }
                    }, null);
                }

                @Override
                public boolean onJsAlert(WebView webView,
                                         String url,
                                         String message,
                                         JsResult jsResult) {
                    // Alerts keep the engine's default handling.
                    return super.onJsAlert(webView, url, message, jsResult);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    super.onPageFinished(view, pageUrl);
                    // Runs after every finished load; the concatenation gives the script
                    // setItem('hierarchy', 1), storing the number 1 in the page's localStorage.
                    webView.loadUrl("javascript:window.localStorage.setItem('hierarchy', " + 1 + ")");
                    // Hides the loading text once the first page finishes.
                    loadingView.setVisibility(View.GONE);
                    DebugLog.log("onPageFinished", "--" + pageUrl);
                    // Routing happens only for the "push" action with a non-empty key, and it
                    // repeats on every finished page because the intent is not changed.
                    if (null != intent.getAction() && intent.getAction().equals("push")
                            && !TextUtils.isEmpty(intent.getStringExtra("key"))) {
                        String key = intent.getStringExtra("key");
                        switch (key) {
                            // Needs did and templateId; tRelaId may be absent, and escapeJs then
                            // writes tRelaId: 'null'.
                            case "QuestionnaireDetail":
                                if (!TextUtils.isEmpty(intent.getStringExtra("did"))
                                        && !TextUtils.isEmpty(intent.getStringExtra("templateId"))) {
                                    String did = intent.getStringExtra("did");
                                    String templateId = intent.getStringExtra("templateId");
                                    String tRelaId = intent.getStringExtra("tRelaId");
                                    // Logs the same script that is run next.
                                    DebugLog.log("QuestionnaireDetail",
                                            "javascript:window.h5app.$router.replace({name: '"
                                                    + escapeJs(key) + "', query: {did: '" + escapeJs(did)
                                                    + "', template_id: '" + escapeJs(templateId)
                                                    + "', tRelaId: '" + escapeJs(tRelaId) + "'}})");
                                    webView.loadUrl("javascript:window.h5app.$router.replace({name: '"
                                            + escapeJs(key) + "', query: {did: '" + escapeJs(did) + "', template_id: '"
                                            + escapeJs(templateId) + "', tRelaId: '" + escapeJs(tRelaId) + "'}})");
                                }
                                break;
                            // Opens the doctor screen with drNo passed as the route param id, e.g.
                            // drNo 42 gives params: {id:'42'}.
                            case "DoctorDetail":
                                if (!TextUtils.isEmpty(intent.getStringExtra("drNo"))) {
                                    String drNo = intent.getStringExtra("drNo");
                                    DebugLog.log("DoctorDetail",
                                            "javascript:window.h5app.$router.push({name: '" + escapeJs(key)
                                                    + "',params: {id:'" + escapeJs(drNo) + "'}})");
                                    webView.loadUrl("javascript:window.h5app.$router.push({name: '"
                                            + escapeJs(key) + "',params: {id:'" + escapeJs(drNo) + "'}})");
                                }
                                break;
                            // Builds the same query as QuestionnaireDetail but replaces the route
                            // with the name Questionnaire.
                            case "Questionnaire":
                                if (!TextUtils.isEmpty(intent.getStringExtra("did"))
                                        && !TextUtils.isEmpty(intent.getStringExtra("templateId"))) {
                                    String did = intent.getStringExtra("did");
                                    String templateId = intent.getStringExtra("templateId");
                                    String tRelaId = intent.getStringExtra("tRelaId");
                                    DebugLog.log("Questionnaire",
                                            "javascript:window.h5app.$router.replace({name: '"
                                                    + escapeJs(key) + "', query: {did: '" + escapeJs(did)
                                                    + "', template_id: '" + escapeJs(templateId)
                                                    + "', tRelaId: '" + escapeJs(tRelaId) + "'}})");
                                    webView.loadUrl("javascript:window.h5app.$router.replace({name: '"
                                            + escapeJs(key) + "', query: {did: '" + escapeJs(did) + "', template_id: '"
                                            + escapeJs(templateId) + "', tRelaId: '" + escapeJs(tRelaId) + "'}})");
                                }
                                break;
                            // Any other key is pushed by name only, e.g. key Home gives
                            // push({name: 'Home'}).
                            default:
                                webView.loadUrl("javascript:window.h5app.$router.push({name: '"
                                        + escapeJs(key) + "'})");
                                break;
                        }
                    }
                }

                @TargetApi(21) @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                                  WebResourceRequest webResourceRequest) {
                    // Sends the API 21 form to the string form so both go through one rule.
                    return shouldInterceptRequest(webView, webResourceRequest.getUrl().toString());
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                                  String requestUrl) {
                    // Returning null lets the engine fetch every request itself.
                    return null;
                }
            });
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Removes any object the engine registered under that name before any page is loaded.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);

            settings.setAppCacheEnabled(true);

            // The engine keeps neither passwords nor form entries typed into the page.
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            // Together with overview mode, the page is laid out to the width of the screen.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // Text stays at 100 percent scale.
            settings.setTextZoom(100);
            // Page script reaches the JsBridge methods as window.sonic.
            webView.addJavascriptInterface(new JsBridge(), "sonic");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Every cookie is cleared before loading, so the page starts only with the cookies set
            // below.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            // Fixed https origin, used both for the host check and to ask CookieStore for its
            // cookie header.
            HttpUrl httpUrl = new HttpUrl.Builder().scheme("https")
                                 .host("h5.example")
                                 .build();
            HttpUrl targetUrl = HttpUrl.parse(url);
            if (targetUrl != null && targetUrl.host().equalsIgnoreCase(httpUrl.host())) {
                HashMap cookieHeaders = new HashMap<>();
                // The cookie value is keyed by the full page URL.
                cookieHeaders.put(url,
                        new CookieStore(MyApplication.appContext).cookieHeaders(httpUrl));
                cookieManager.setCookies(cookieHeaders);
            }

            // Loads the page after the cookies are in place.
            webView.loadUrl(url);
        }
    }

    // The picked (1001) or taken (1002) image goes back to the page's file input.
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // Code 1001 takes the URI from the returned intent.
        if (requestCode == 1001 && data != null) {
            uri = data.getData();
        } else if (requestCode == 1002 && chooserDialog != null && chooserDialog.getImageFile().exists()) {
            uri = Uri.fromFile(chooserDialog.getImageFile());
        }
        // When no URI was found, nothing is sent to the page here.
        if (uri != null && filePathCallback != null) {
            chooserDialog.dismiss();
            filePathCallback.onReceiveValue(new Uri[]{uri});
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string of a javascript: URL
    private static String escapeJs(String value) {
        // A null value becomes the four letters null inside the quotes.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added by the later replaces are not
        // doubled again. For example, O'Neil becomes O\'Neil and 50% becomes 50\x25, which
        // JavaScript reads back as 50%.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("%", "\\x25")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Methods the page calls as sonic.goBack and similar; such calls may arrive off the UI thread,
     * so crashBack posts its dialog with runOnUiThread.
     */
    public class JsBridge {
        @JavascriptInterface public void goBack(int mode) {
            // Closes the screen for any mode.
            finish();
        }

        @JavascriptInterface public void crashBack(final int mode) {
            runOnUiThread(new Runnable() { @Override public void run() {
            NormalDialog normalDialog = new NormalDialog.Builder(UrlWebExtraActivity.this).build();
            normalDialog.setTitleText(getResources().getString(R.string.tips));
            normalDialog.setMessageText("网络异常，请重试！");
            normalDialog.setConfirmText(getResources().getString(R.string.confirm));
            normalDialog.setOnConfirmListener(new NormalDialog.OnConfirmListener() {
                @Override public void onConfirm() {
                    // Mode 1 always closes the screen. Any other mode goes back in page history
                    // when possible, e.g. mode 2 with history calls goBack, and mode 2 on the
                    // first page calls finish.
                    if (1 != mode && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
            normalDialog.show();
            }});
        }

        @JavascriptInterface
        public void updateQuestionStatus(String from, String did, String packageId, int mode) {
            // Only logs the four values.
            DebugLog.log("QuestionStatus", from + "---" + did + "---" + packageId + "---" + mode);
        }
    }
}

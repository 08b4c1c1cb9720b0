/*
 * Hosts a web app in a WebView and connects it to native features. initViews reads the page url
 * and mode from the launching intent, configures the WebView, seeds its cookies and loads the
 * page; onNewIntent runs it again for a new intent. The page calls into JsBridge, exposed as
 * "sonic", which is built with this activity as its EventSender, and send acts on each tag by
 * opening pickers, dialling or navigating. Picked images return through onActivityResult and go to
 * JsBridge for upload. After each page load WebPageClient replays a push or open route once,
 * guarded by pushPending, while ActionReceiver broadcasts and the back key trigger further
 * JavaScript calls.
 */
package app.com.kk_doctor.activity;

import app.util.UpdateHelper;
import app.util.DebugLog;
import app.util.MediaUtils;
import app.util.PreferenceHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.alicloudpush.bean.PushName;

import app.cookie.CookieStore;
import app.login.JsBridge;
import dialog.UploadImageDialog;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 加载网页容器
 */
public class UrlWebActivity extends BaseActivity implements JsBridge.EventSender, ConversationActivity.ExitListener {

  private WebView webView;
  private JsBridge jsBridge;
  private String url;
  private ProgressBar urlLoadingBar;
  private ProgressBar uploadLoadingBar;
  private FrameLayout loadingFrame;
  private TextView loadingFailView;
  /**
   * Set false only by a main-frame load error; while false, onPageFinished leaves the loading
   * overlay up, and tapping the failure view sets it back to true before reloading.
   */
  private boolean loadSucceeded = true;
  /**
   * Shared between send, which creates and shows it, and onActivityResult, which dismisses it and
   * reads its camera file, so a result for 1001, 1002, 1003 or 1005 expects send to have created
   * it first.
   */
  private UploadImageDialog imagePickDialog;
  //推送的key
  private String pushKey;

  private ActionReceiver actionReceiver;
  /**
   * Holds 3 after a request-3 result with result code 3, so the next onPageFinished calls
   * setHierarchy once and resets it to 0.
   */
  private int hierarchyFlag;
  /**
   * Set by an uploadMultipleImages call and read later when a gallery or camera result arrives,
   * deciding whether the image goes to CropActivity first.
   */
  private boolean cropEnabled;
  private boolean pushPending; // used to handle the push/open intent only once.

  /**
   * Copy of the launching intent; send sets it to null on a matching urlName so that
   * onPageFinished no longer finds a push action to replay.
   */
  private Intent intent;
  private long timestamp = 0;


  /**
   * 将 JSON 文本重新序列化为 JS 表达式
   */
  private static String toJsValue(String raw) {
    // A null input becomes the JavaScript literal null rather than a quoted string.
    if (raw == null) {
      return "null";
    }
    try {
      // Only the first JSON value is read. A parsed string is re-quoted so it stays a JS string
      // literal, and objects, arrays, numbers and booleans are reprinted through their toString,
      // so "42" gives 42 and "\"hi\"" gives "hi" with its quotes.
      Object value = new JSONTokener(raw).nextValue();
      if (value instanceof String) {
        return JSONObject.quote((String) value);
      }
      return String.valueOf(value);
    } catch (JSONException e) {
      // Text that does not parse as JSON is passed to the page as one quoted string instead of
      // being spliced in as code.
      return JSONObject.quote(raw);
    }
  }

  /**
   * Reads the intent field, so it must run after initViews assigns it; the result is compared
   * against urlName messages in send.
   */
  private String getPushKey() {
    String name = "";
    // Any intent without an action, and any action other than doctorPush, gives the empty string.
    if (intent.getAction() == null) {
      return name;
    }
    if (intent.getAction().equals("doctorPush")) {
      // A non-empty key extra wins; otherwise the push extra is parsed as JSON into PushName with
      // the activity's gson, and its name is used.
      if (!TextUtils.isEmpty(intent.getStringExtra("key"))) {
        name = intent.getStringExtra("key");
      } else if (!TextUtils.isEmpty(intent.getStringExtra("push"))) {
        PushName push = gson.fromJson(intent.getStringExtra("push"), PushName.class);
        name = push.getName();
      }
    }
    return name;
  }


  /**
   * 注册广播
   */
  private void registerActionReceiver() {
    actionReceiver = new ActionReceiver();
    // The "receive" action is registered but has no case in onReceive, so it is only logged.
    IntentFilter intentFilter = new IntentFilter("receive");
    intentFilter.addAction("doctorBadge");
    intentFilter.addAction("doctorOffline");
    intentFilter.addAction("wePayBack");
    intentFilter.addAction("wePaySuccess");
    registerReceiver(actionReceiver, intentFilter);
  }

  class ActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action != null) {
        DebugLog.log("action", action);
        switch (action) {
          case "doctorOffline":
            finish();
            break;
          case "doctorBadge":
            // The unread count for the target account comes from the unreadMessages preferences,
            // default 0. For an account abc with 3 unread this runs updateNum({"abc":3}), with
            // quote escaping the account as a JS string key.
            if (!TextUtils.isEmpty(intent.getStringExtra("targetAccount"))) {
              String accid = intent.getStringExtra("targetAccount");
              PreferenceHelper preferenceHelper = new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE);
              int number = preferenceHelper.getInt(accid, 0);
              DebugLog.log("num", "javascript:updateNum({" + accid + ":'" + number + "'})");
              webView.loadUrl("javascript:updateNum({" + JSONObject.quote(accid) + ":" + number + "})");
            }
            break;
          // Reloading the page lets it fetch its state again after returning from payment, while a
          // successful payment only asks the page to refresh its data.
          case "wePayBack":
            webView.reload();
            break;
          case "wePaySuccess":
            webView.loadUrl("javascript:updateData()");
            break;
        }
      }
    }
  }

  @Override
  public void send(final String tag, final String message) {
    // the page's bridge calls arrive on the WebView's own thread; views and the WebView take the main one
    if (Looper.myLooper() != Looper.getMainLooper()) {
      runOnUiThread(new Runnable() { @Override public void run() { send(tag, message); } });
      return;
    }
    switch (tag) {
      case "urlName":
        DebugLog.log("data name", message + "---" + pushKey);
        // A urlName equal to the push key drops the stored intent and reloads, so onPageFinished
        // does not route again; any other name reloads the original url from the launching intent.
        if (message.equals(pushKey)) {
          intent = null;
          webView.reload();
        } else {
          webView.loadUrl(url);
        }
        break;
      case "goBack":
        if (uploadLoadingBar != null) {
          uploadLoadingBar.setVisibility(View.GONE);
        }
        // Posting to the WebView's queue runs the history check after the current bridge call
        // returns; with no history left the activity closes.
        webView.post(new Runnable() {
          @Override
          public void run() {
            if (webView.canGoBack()) {
              webView.goBack();
            } else {
              finish();
            }
          }
        });
        break;

      case "uploadImages":
        // Single-image picking opens the custom album under request 1005 without a maxSize limit.
        imagePickDialog = new UploadImageDialog(this);
        imagePickDialog.setPickListener(new UploadImageDialog.PickListener() {
          @Override
          public void onPick() {
            Intent intent = new Intent(UrlWebActivity.this, CustomAlbumActivity.class);
            startActivityForResult(intent, 1005);
          }
        });
        imagePickDialog.show();
        break;
      case "uploadMultipleImages":
        imagePickDialog = new UploadImageDialog(this);
        try {
          // The message must be JSON with an int num and a boolean isCrop; a missing or malformed
          // field throws before show, so no dialog appears.
          JSONObject jsonObject = new JSONObject(message);
          final int num = jsonObject.getInt("num");
          cropEnabled = jsonObject.getBoolean("isCrop");
          // Only a num above 1 attaches the custom album listener with maxSize num; for num 1 or
          // less the dialog is shown without a pick listener.
          if (num > 1) {
            imagePickDialog.setPickListener(new UploadImageDialog.PickListener() {
              @Override
              public void onPick() {
                Intent intent = new Intent(UrlWebActivity.this, CustomAlbumActivity.class);
                intent.putExtra("maxSize", num);
                startActivityForResult(intent, 1005);
              }
            });
          }
          imagePickDialog.show();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case "uploadCompleted":
        uploadLoadingBar.setVisibility(View.GONE);
        break;
      case "phoneCall":
        // Without the call permission this only asks for it under request code 1, and no call is
        // placed for this request.
        if (hasPermission(Manifest.permission.CALL_PHONE)) {
          Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
          startActivity(callIntent);
        } else {
          requestPermissionsIfNeeded(new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.log("onActivityResult", requestCode + "---" + resultCode);
    // Request codes: 1001 system gallery, 1002 camera, 1005 custom album, 1003 crop, 1 deleted
    // image indexes, 10087 QR scan, 3 hierarchy refresh.
    switch (requestCode) {
      case 1001://文件库
        if (data != null && data.getData() != null) {
          imagePickDialog.dismiss();
          Uri uri = data.getData();
          ContentResolver cr = this.getContentResolver();
          // The content Uri is turned into a file path through the media DATA column; if the
          // cursor is empty or lacks the column, the result is dropped after the dialog is
          // dismissed.
          Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
          String fileName = null;
          if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0) {
            fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
          }
          if (cursor != null) {
            cursor.close();
          }
          if (fileName == null) {
            break;
          }
          // With cropping on, the path goes to CropActivity under 1003, which returns bytes;
          // otherwise the single path is uploaded right away and the upload spinner stays up until
          // the page sends uploadCompleted.
          if (cropEnabled) {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("url", fileName);
            startActivityForResult(intent, 1003);
          } else {
            List<String> imageList = new ArrayList<>();
            imageList.add(fileName);
            uploadLoadingBar.setVisibility(View.VISIBLE);
            jsBridge.uploadImageList(imageList);
          }

        }
        break;
      case 1002://拍照
        // The result code is not checked: the photo counts as taken when the dialog's camera file
        // exists.
        if (imagePickDialog.getImageFile().exists()) {
          imagePickDialog.dismiss();
          if (cropEnabled) {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("url", imagePickDialog.getImageFile().getPath());
            startActivityForResult(intent, 1003);
          } else {
            List<String> imageList = new ArrayList<>();
            imageList.add(imagePickDialog.getImageFile().getPath());
            uploadLoadingBar.setVisibility(View.VISIBLE);
            jsBridge.uploadImageList(imageList);
          }
          // The photo is copied to the gallery after the upload or crop has been started, in both
          // branches.
          MediaUtils.saveToGallery(this, imagePickDialog.getImageFile().getPath(), imagePickDialog.getImageFile().getName());
        }
        break;
      case 1005://自定义相册
        if (data != null && data.getStringArrayListExtra("imageUrls") != null) {
          imagePickDialog.dismiss();
          ArrayList<String> imageList = data.getStringArrayListExtra("imageUrls");
          uploadLoadingBar.setVisibility(View.VISIBLE);
          jsBridge.uploadImageList(imageList);
        }
        break;
      case 1003://图片裁剪
        if (data != null && data.getByteArrayExtra("bytes") != null) {
          imagePickDialog.dismiss();
          uploadLoadingBar.setVisibility(View.VISIBLE);
          jsBridge.uploadImageBytes(data.getByteArrayExtra("bytes"));
        }
        break;
      case 1:
        // Each index asks the page to remove that image; for a list of 0 and 2 it runs
        // deleteImg('0') then deleteImg('2').
        if (data != null && data.getIntegerArrayListExtra("indexList") != null) {
          ArrayList<Integer> indexList = data.getIntegerArrayListExtra("indexList");
          if (indexList != null) {
            for (int i = 0; i < indexList.size(); i++) {
              webView.loadUrl("javascript:deleteImg('" + indexList.get(i) + "')");
              DebugLog.log("deleteImg", "---" + indexList.get(i));
            }
          }
        }
        break;
      case 10087://相机二维码回调 js 调用方法
        if (data == null) {
          break;
        }
        String code = data.getStringExtra("invitationCode");
        // String.valueOf turns a missing code into the text "null", which the page then receives
        // as a quoted string.
        webView.loadUrl("javascript:getQRCode(" + JSONObject.quote(String.valueOf(code)) + ")");
        break;
      case 3:
        // Only result code 3 triggers the reload; the flag is then handled in onPageFinished.
        if (resultCode == 3) {
          hierarchyFlag = resultCode;
          webView.reload();
        }
        break;

    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    // The receiver is registered after initViews; if initViews finishes early for a bad intent,
    // the receiver is still registered and is removed in onDestroy.
    initViews();
    registerActionReceiver();
  }

  @Override
  protected void onDestroy() {
    if (actionReceiver != null) {
      unregisterReceiver(actionReceiver);
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Any key press, not only back, hides the upload spinner.
    if (uploadLoadingBar != null) {
      uploadLoadingBar.setVisibility(View.GONE);
    }
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      CookieManager cookieManager = CookieManager.getInstance();
      // The H5 host's cookies carry the page's navigation state: the first pair containing
      // hierarchy gives its level and the first containing alertBeforeBack gives a flag.
      String cookieStr = cookieManager.getCookie("https://h5host.example/");
      DebugLog.log("cookie", (TextUtils.isEmpty(cookieStr) ? 0 : cookieStr.length()) + "-");
      if (!TextUtils.isEmpty(cookieStr)) {
        String[] cookiePairs = cookieStr.split("; ");
        String hierarchy = "";
        for (int i = 0; i < cookiePairs.length; i++) {
          if (cookiePairs[i].contains("hierarchy")) {
            hierarchy = cookiePairs[i].replace("hierarchy=", "");
            break;
          }
        }

        String alertBeforeBack = "";
        for (int i = 0; i < cookiePairs.length; i++) {
          if (cookiePairs[i].contains("alertBeforeBack")) {
            alertBeforeBack = cookiePairs[i].replace("alertBeforeBack=", "");
            break;
          }
        }
        // For hierarchy=2; alertBeforeBack=true the page's cancelWrite runs instead of going back;
        // hierarchy 1 closes the activity despite existing history; with no hierarchy cookie,
        // default back handling applies.
        if (!TextUtils.isEmpty(hierarchy)) {
          if ("1".equals(hierarchy)) {
            finish();
          } else {
            DebugLog.log("alert", alertBeforeBack + "");
            if (!TextUtils.isEmpty(alertBeforeBack) && alertBeforeBack.equals("true")) {
              webView.loadUrl("javascript:cancelWrite()");
            } else {
              webView.goBack();
            }
          }
          return true;
        }

      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    DebugLog.log("onNewIntent", "---");
    super.onNewIntent(intent);
    // setIntent makes getIntent in initViews return the new intent, which resets pushPending so
    // the new push route is replayed after the load.
    setIntent(intent);
    urlLoadingBar.setVisibility(View.VISIBLE);
    initViews();
  }

  @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
  @Override
  protected void onPause() {
    super.onPause();
    webView.loadUrl("javascript:updateApplicationIconBadgeNumber()");
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void initViews() {
    intent = getIntent();
    pushPending = true;

    // Both the url and a mode extra are required; a missing one closes the activity before any
    // view is touched.
    url = intent.getStringExtra("param_url");
    int mode = intent.getIntExtra("param_mode", -1);
    if (TextUtils.isEmpty(url) || -1 == mode) {
      finish();
      return;
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    loadingFrame = findViewById(R.id.loading_frame);
    urlLoadingBar = findViewById(R.id.url_loading);
    uploadLoadingBar = findViewById(R.id.upload_loading);
    loadingFailView = findViewById(R.id.loading_fail);
    webView = findViewById(R.id.wv_webview);
    loadingFailView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadSucceeded = true;
        urlLoadingBar.setVisibility(View.VISIBLE);
        webView.reload();
        loadingFailView.setVisibility(View.GONE);
      }
    });

    ConversationActivity.setExitListener(this);
    webView.setWebViewClient(new WebPageClient());
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // This is the important part of the whole equation, removing the injected java script
    // object 'searchBoxJavaBridge_' which has a security flaw.
    webView.removeJavascriptInterface("searchBoxJavaBridge_");

    jsBridge = new JsBridge(this, webView, this);
    // The page reaches JsBridge under the name sonic; JsBridge receives this activity as its
    // EventSender, through which page requests arrive in send.
    webView.addJavascriptInterface(jsBridge, "sonic");
    webSettings.setAllowContentAccess(true);
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAppCacheEnabled(true);
    webSettings.setSavePassword(false);
    webSettings.setSaveFormData(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setTextZoom(100);
    pushKey = getPushKey();
    DebugLog.log("urlname 111", pushKey);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    // All WebView cookies are cleared and the headers CookieStore holds for the H5 host are then
    // set under the page url before loading, so the page starts with only those cookies.
    cookieManager.removeSessionCookie();
    cookieManager.removeAllCookie();
    HttpUrl cookieUrl = new HttpUrl.Builder().scheme("https").host("h5host.example").build();
    HashMap cookiesMap = new HashMap<>();
    cookiesMap.put(url, new CookieStore(MyApplication.appContext).cookieHeaders(cookieUrl));
    cookieManager.setCookies(cookiesMap);
    webView.loadUrl(url);
  }

  //更新会话列表角标
  @Override
  public void onExit(String account) {
    // Clears the page's unread badge for an account by setting its count to 0.
    webView.loadUrl("javascript:updateNum({" + JSONObject.quote(String.valueOf(account)) + ":0})");
  }

  class WebPageClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      DebugLog.log("doctorPush", (intent != null ? intent.getAction() : null) + "-");
      // Each finished load stores the app version name in the page's localStorage under version.
      UrlWebActivity.this.webView.loadUrl("javascript:window.localStorage.setItem('version','" + UpdateHelper.getVersionName(UrlWebActivity.this) + "')");
      if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
        webView.loadUrl("javascript:updateApplicationIconBadgeNumber()");
      }
      // A failed main-frame load keeps the overlay up so the delayed failure view can appear over
      // it.
      if (loadSucceeded) {
        loadingFrame.setVisibility(View.GONE);
        urlLoadingBar.setVisibility(View.GONE);
      }
      if (hierarchyFlag == 3) {
        //更新链接结构层级
        webView.loadUrl("javascript:setHierarchy()");
        hierarchyFlag = 0;
      }
      DebugLog.log("onPageFinished", "--" + url);
      // The key branch routes by name with did and relaId params; missing extras become the text
      // "null", e.g. key chat and drId 7 give replace({name: "chat",params:
      // {did:"7",relaId:"null"}}).
      if (intent != null && intent.getAction() != null && intent.getAction().equals("doctorPush") && pushPending) {
        if (intent.getStringExtra("key") != null && !intent.getStringExtra("key").equals("")) {
          String name = intent.getStringExtra("key");
          String did = intent.getStringExtra("drId");
          String relaId = intent.getStringExtra("relaId");
          webView.loadUrl("javascript:window.h5app.$router.replace({name: " + JSONObject.quote(String.valueOf(name)) + ",params: {did:" + JSONObject.quote(String.valueOf(did)) + ",relaId:" + JSONObject.quote(String.valueOf(relaId)) + "}})");
        } else {
          if (!TextUtils.isEmpty(intent.getStringExtra("push"))) {
            DebugLog.log("push", "javascript:window.h5app.$router.push(" + intent.getStringExtra("push") + ")");
            // Without a key, the push JSON is replayed as the route argument through toJsValue,
            // then the page's hierarchy is reset and JsBridge marks the message read if a
            // messageId came with it.
            webView.loadUrl("javascript:window.h5app.$router.replace(" + toJsValue(intent.getStringExtra("push")) + ")");
            webView.loadUrl("javascript:setHierarchy()");
            //通知消息已到达
            if (!TextUtils.isEmpty(intent.getStringExtra("messageId"))) {
              DebugLog.log("messageId", intent.getStringExtra("messageId"));
              jsBridge.markRemindRead(intent.getStringExtra("messageId"));
            }
          }
        }
        // Clearing pushPending stops later reloads from routing again, and clearing history keeps
        // back from returning to the page shown before the route.
        pushPending = false;
        // clear the DOM history.
        UrlWebActivity.this.webView.clearHistory();
      } else if (intent != null && intent.getAction() != null && intent.getAction().equals("doctorOpen") && pushPending) {
        //直接发送指令做跳转
        String jsBody = intent.getStringExtra("jsBody");
        DebugLog.log("jsBody", jsBody);
        webView.loadUrl("javascript:window.h5app.$router.replace(" + toJsValue(jsBody) + ")");
        pushPending = false;
        // clear the DOM history.
        UrlWebActivity.this.webView.clearHistory();
      }
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      String url = request.getUrl().toString();
      // Both intercept variants end in the string one, which returns null, so every request loads
      // normally.
      return this.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      DebugLog.log("onReceivedError", error.getErrorCode() + "---" + error.getDescription());
      super.onReceivedError(view, request, error);
      // only the page itself failing covers it; a failed image or script leaves it shown
      if (!request.isForMainFrame()) {
        return;
      }
      loadSucceeded = false;
      // The failure view appears after 5000 ms and hides the spinner; because loadSucceeded is now
      // false, onPageFinished leaves the overlay in place.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          loadingFrame.setVisibility(View.VISIBLE);
          loadingFailView.setVisibility(View.VISIBLE);
          urlLoadingBar.setVisibility(View.GONE);
        }
      }, 5000);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      // HTTP error statuses are only logged and do not show the failure view.
      DebugLog.log("onReceivedHttpError1", " ");
      super.onReceivedHttpError(view, request, errorResponse);
    }
  }
}

/*
 * Hosts a remote login page in a WebView and links it to native code in both directions. The page
 * calls methods on the object exposed as "sonic" to start Alipay or WeChat authorization, open
 * image viewers, and pick, photograph or crop images. Native code answers by running page
 * functions such as codeloginh5, endUpload and deleteImg. Picked images come back through
 * onActivityResult by request code, go through CropActivity when pendingCrop is set, and are
 * uploaded by uploadImageList. When the page reports loginSuccess, the session is stored, push and
 * IM are started, and fetchDoctorAndEnter moves on to HomeActivity.
 */
package app.com.kk_doctor.activity;

import app.util.AppFlags;
import app.util.DebugLog;
import app.util.MediaUtils;
import app.util.PreferenceHelper;
import app.util.UpdateHelper;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.UploadImageBean;
import app.com.kk_doctor.bean.UploadImageData;
import app.com.kk_doctor.bean.user.UserBean;
import app.com.kk_doctor.bean.user.UserData;
import app.com.kk_doctor.service.IMConnectionService;
import app.com.kk_doctor.wxapi.WXEntryActivity;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.alibaba.sdk.android.push.CommonCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import dialog.UploadImageDialog;

import alipay.AliPayHelper;
import wechat.WeChatApi;
import push.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements WXEntryActivity.LoginCallback{

	/**
	 * Loaded once by initViews; loginSuccess also uses it to read the page's cookies.
	 */
	private final static String URL = "https://patient.example/";

	private WebView webView;
	private UploadImageDialog uploadDialog;
	private ProgressBar urlLoading,uploadLoading;
	private Intent launchIntent;
	private FrameLayout loadingFrame;
	private TextView loadingFail;
	/**
	 * pageLoaded starts true, is set false by onReceivedError and back to true by the retry click;
	 * onPageFinished hides the loading overlay only while it is true, so a failed load keeps the
	 * failure view. pendingCrop is set by uploadMultipleImages and cleared as soon as a crop is
	 * started.
	 */
	private boolean pageLoaded = true, pendingCrop;
	/**
	 * Time of the last image viewer launch; showImage and showImageWithLoad ignore calls made
	 * within 1500 ms of it.
	 */
	private long lastImageTime;

	/**
	 * 检测支付宝是否安装
	 */
	public static boolean isAlipayInstalled(Context context) {
		// Installed means some activity resolves a VIEW intent for this scheme URI; a null
		// component means none does.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	/**
	 * 检测微信是否安装
	 */
	public static boolean isWeChatInstalled(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		// Scans the full package list for an exact package name match and stops at the first hit.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 上传图片到服务器
	 * @param upList
	 */
	public void uploadImageList(List<String> upList) {
		// When offline, only a toast is shown and no request is made.
		if(!HttpUtil.isNetworkAvailable(MyApplication.appContext)){
			Toast.makeText(MyApplication.appContext,"请检查网络连接是否正常",Toast.LENGTH_LONG).show();
			return;
		}
		HttpUtil.getInstance().uploadImages(upList, new BaseHttpCallback(){
			@Override
			public void onSuccess(String data) {

			}

			@Override
			public void onSuccessOnUi(String data) {
				// Each image's full and thumbnail URL is URL-encoded before the bean is serialized
				// again, so the JSON placed inside the single-quoted JavaScript string below
				// carries no raw quotes or slashes; for example "a b/c" becomes "a+b%2Fc".
				UploadImageBean uploadImageBean = gson.fromJson(data, UploadImageBean.class);
				List<UploadImageData> images = uploadImageBean.getData();
				for (int i =0;i<images.size();i++) {
					try {
						images.get(i).setImageUrl(
								URLEncoder.encode(images.get(i).getImageUrl(), "utf-8"));
						images.get(i).setImgAbbUrl(
								URLEncoder.encode(images.get(i).getImgAbbUrl(), "utf-8")
						);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// The page's endUpload receives the whole response bean as one JSON string, and
				// then the upload spinner is hidden.
				webView.loadUrl("javascript:endUpload('" + gson.toJson(uploadImageBean) + "')");
				uploadLoading.setVisibility(View.GONE);
			}

			@Override
			public void onErrorOnUi(String code, String msg) {
				// On failure only the spinner is hidden; the page is not told.
				uploadLoading.setVisibility(View.GONE);
			}

			@Override
			public void onError(String code, String msg) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes match the startActivityForResult calls in this class: 1 from showImage, 3
		// from showImageWithLoad, 1005 from the custom album, and 1003 from the crop screen.
		switch (requestCode){
			case 3:
				// The viewer opened by showImageWithLoad asks for a page reload by returning
				// result code 3.
				if(resultCode == 3){
					webView.reload();
				}
				break;
			case 1:
				// Each index removed in the viewer is sent to the page's deleteImg, one call per
				// index, in list order.
				if (data != null && data.getIntegerArrayListExtra("indexList") != null) {
					ArrayList<Integer> list = data.getIntegerArrayListExtra("indexList");
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							webView.loadUrl("javascript:deleteImg('" + list.get(i) + "')");
						}
					}
				}
				break;
			case 1005: //自定义相册返回
				// All paths chosen in the album go up in a single upload request.
				if (data != null && data.getStringArrayListExtra("imageUrls") != null) {
					uploadDialog.dismiss();
					ArrayList<String> list = data.getStringArrayListExtra("imageUrls");
					uploadLoading.setVisibility(View.VISIBLE);
					uploadImageList(list);
				}
				break;
			case 1002: //拍照返回
				// Checks the file exposed by the current dialog's getImageFile.
				if (uploadDialog.getImageFile().exists()) { //判断文件是否存在
					uploadDialog.dismiss();

					// With cropping requested, the photo goes to CropActivity, whose result
					// arrives as 1003; the flag is cleared so later picks are not cropped.
					// Otherwise the photo is uploaded directly.
					if (pendingCrop) {
						Intent intent = new Intent(this, CropActivity.class);
						intent.putExtra("url", uploadDialog.getImageFile().getPath());
						startActivityForResult(intent, 1003);
						pendingCrop = false;
					} else {
						List<String> list = new ArrayList<>();
						list.add(uploadDialog.getImageFile().getPath());
						uploadLoading.setVisibility(View.VISIBLE);
						uploadImageList(list);
					}

					// The photo is copied to the gallery whether it was cropped or uploaded.
					MediaUtils.saveToGallery(this, uploadDialog.getImageFile().getPath(), uploadDialog.getImageFile().getName());
				}

				break;
			case 1003: //裁剪返回: the cropped image is uploaded as a picked one is
				if (data != null && data.getByteArrayExtra("bytes") != null) {
					uploadDialog.dismiss();
					// The cropped bytes are written to a new file in the cache directory, named
					// with the current millisecond time so earlier crops are not overwritten.
					File cropped = new File(getCacheDir(), "crop" + System.currentTimeMillis() + ".png");
					try (FileOutputStream out = new FileOutputStream(cropped)) {
						out.write(data.getByteArrayExtra("bytes"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					uploadLoading.setVisibility(View.VISIBLE);
					uploadImageList(Collections.singletonList(cropped.getPath()));
				}
				break;
			case 1001:
				if (data != null && data.getData() != null) {
					uploadDialog.dismiss();

					//拿到uri 转换path
					String[] filePathColumns={MediaStore.Images.Media.DATA};
					// The returned content URI is turned into a file path through the MediaStore
					// DATA column of the first row.
					Cursor c=getContentResolver().query(data.getData(), filePathColumns, null,null,null);
					c.moveToFirst();
					int columnIndex=c.getColumnIndex(filePathColumns[0]);
					String imagePath=c.getString(columnIndex);

					if (pendingCrop) {
						Intent intent = new Intent(this, CropActivity.class);
						intent.putExtra("url", imagePath);
						startActivityForResult(intent, 1003);
						pendingCrop = false;
					} else {
						List<String> list = new ArrayList<>();
						list.add(imagePath);
						uploadLoading.setVisibility(View.VISIBLE);
						uploadImageList(list);
					}

				}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with WXEntryActivity so a WeChat authorization code can reach
		// onCodeReceived and so the page.
		WXEntryActivity.setCallback(this);
		// initData keeps the launch intent, which fetchDoctorAndEnter later reads to forward push
		// extras.
		initData();
		initViews();
	}

	@Override
	protected void initData() {
		launchIntent = getIntent();
		DebugLog.log("login", launchIntent.getAction());
	}

	@Override
	protected void initViews() {
		loadingFrame = findViewById(R.id.loading_frame);
		urlLoading = findViewById(R.id.url_loading);
		uploadLoading = findViewById(R.id.upload_loading);
		loadingFail = findViewById(R.id.loading_fail);
		loadingFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resetting pageLoaded lets the next onPageFinished hide the overlay after a
				// successful retry.
				pageLoaded = true;
				urlLoading.setVisibility(View.VISIBLE);
				webView.reload();
				loadingFail.setVisibility(View.GONE);
			}
		});
		webView = findViewById(R.id.wv_webview);
		webView.setWebViewClient(new LoginWebViewClient());
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page to call the bridge added below.
		webSettings.setJavaScriptEnabled(true);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		// The page reaches LoginJsBridge methods under the name "sonic".
		webView.addJavascriptInterface(new LoginJsBridge(), "sonic");
		webSettings.setAllowContentAccess(true);
		webSettings.setDatabaseEnabled(true);
		//设置WebView的Android本地缓存有效
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// Saving passwords and form data is turned off.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setTextZoom(100);
		webView.loadUrl(URL);
	}

	class LoginJsBridge{

		@JavascriptInterface
		public void loginAli(String value) {
			DebugLog.log("loginAli", value);

			// The Alipay check and authenticate call run on the bridge thread; authenticate
			// returns its result map directly, so this thread waits for it.
			if(!isAlipayInstalled(LoginActivity.this)){
				runOnUiThread(new Runnable() { @Override public void run() {
				Toast.makeText(LoginActivity.this, "请先安装支付宝！", Toast.LENGTH_LONG).show();
				}});
			}else{
				AliPayHelper aliPayHelper = AliPayHelper.getInstance();
				// 调用授权接口，获取授权结果
				Map<String, String> result= aliPayHelper.authenticate(LoginActivity.this, value);
				// Only a resultStatus of "9000" counts as success; the auth code parsed from
				// "result" is passed to the page's codeloginh5 tagged 'alipay', the same page
				// function that onCodeReceived uses with 'wx'.
				if(result.get("resultStatus").equals("9000")){
					String authCode = aliPayHelper.parseAuthCode(result.get("result"));
					DebugLog.log("authCode", authCode + "-");
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:codeloginh5('alipay','" + authCode + "')");
						}
					});
				}else {
					runOnUiThread(new Runnable() { @Override public void run() {
					Toast.makeText(LoginActivity.this, "授权失败，请重试", Toast.LENGTH_LONG).show();
					}});
				}

			}
		}

		@JavascriptInterface
		public void loginSuccess(final String value, final String userId, final String userName, String token) {
			DebugLog.log("---loginSuccess", value + "---" + userId + "---" + userName);
			//保存Cookie
			String cookie = CookieManager.getInstance().getCookie(URL + "?time=" + System.currentTimeMillis());
			PreferenceHelper cookiePreferences = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
			cookiePreferences.putString("cookie", cookie);

			// Device registration is posted only after the push account is bound to userId; it
			// sends userId, type "Android" and the push device id, and ignores both outcomes of
			// that post.
			PushManager.getInstance().bindAccount(userId, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					DebugLog.log("onSuccess bind", response);
					//绑定设备
					JSONObject params = new JSONObject();
					try {
						params.put("userId", userId);
						params.put("type", "Android");
						params.put("deviceId", PushManager.getInstance().getDeviceId());
						HttpUtil.getInstance().postJson("https://patient.example/msgapi/messenger/userBindToDevice", params.toString(), new BaseHttpCallback() {
							@Override
							public void onSuccess(String data) {

							}

							@Override
							public void onError(String code, String msg) {

							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					DebugLog.log("---onFailed login", errorCode + "---" + errorMessage);
				}
			});

			// The IM service gets the account and token from the page.
			Intent intent = new Intent(LoginActivity.this, IMConnectionService.class);
			intent.putExtra("userAccount", value);
			intent.putExtra("token", token);
			startService(intent);

			// Writes to the same "loginMessage" preferences as the cookie above.
			PreferenceHelper preferenceHelper = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
			preferenceHelper.putString("userId", userId);
			preferenceHelper.putString("userAccount", value);
			preferenceHelper.putString("token", token);
			preferenceHelper.putString("userName", userName);

			// Runs last, after the session has been stored, since it leaves this screen once the
			// doctor data arrives.
			fetchDoctorAndEnter();

		}

		@JavascriptInterface
		public void loginWeChat() {
			// The check and the auth request run on the UI thread; the resulting code arrives
			// later through onCodeReceived.
			runOnUiThread(new Runnable() { @Override public void run() {
			if(!isWeChatInstalled(LoginActivity.this)){
				Toast.makeText(LoginActivity.this,"请先安装微信！",Toast.LENGTH_LONG).show();
			}else{
				WeChatApi.getInstance().sendAuthRequest(LoginActivity.this);
			}
			}});
		}

		@JavascriptInterface
		public void showImage(String[] params ,int index,boolean del) {
			DebugLog.log("---showImage", params.length + "-" + index);
			// Debounce: if calls come at t=1000 ms and t=2000 ms after a launch at t=1000, the
			// second is dropped because only 1000 ms have passed; lastImageTime moves only when a
			// viewer is actually started.
			if (System.currentTimeMillis()-lastImageTime < 1500) return;
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < params.length; i++) {
				list.add(params[i]);
			}
			Intent intent = new Intent(LoginActivity.this, ImageWebActivity.class);
			// Mode 0 is the deletable viewer whose result comes back as request code 1.
			intent.putExtra("mode", 0);
			intent.putStringArrayListExtra("urls", list);
			intent.putExtra("position", index);
			intent.putExtra("canDelete", del);
			startActivityForResult(intent,1);
			lastImageTime = System.currentTimeMillis();
		}

		@JavascriptInterface
		public void showImageWithLoad(String[] params, String title, String[] ids, int index) {
			DebugLog.log("showImageWithLoad", gson.toJson(params) + "---" + gson.toJson(ids));
			if (System.currentTimeMillis()-lastImageTime < 1500) return;
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < params.length; i++) {
				list.add(params[i]);
			}
			ArrayList<String> idList = new ArrayList<String>();
			for (int i = 0; i < ids.length; i++) {
				idList.add(ids[i]);
			}
			Intent intent = new Intent(LoginActivity.this, ImageWebActivity.class);
			// Mode 1 takes ids parallel to the urls and a title; its result comes back as request
			// code 3.
			intent.putExtra("mode", 1);
			intent.putStringArrayListExtra("urls", list);
			intent.putStringArrayListExtra("ids", idList);
			intent.putExtra("title", title);
			intent.putExtra("position", index);
			startActivityForResult(intent,3);
			lastImageTime = System.currentTimeMillis();
		}

		@JavascriptInterface
		public void uploadImages() {
			runOnUiThread(new Runnable() { @Override public void run() {
			// A new dialog replaces the field on each call, and onActivityResult always works with
			// the latest one; no maxSize is given to the album here.
			uploadDialog = new UploadImageDialog(LoginActivity.this);
			uploadDialog.setPickListener(new UploadImageDialog.PickListener() {
				@Override
				public void onPick() {//调用自定义相册
					Intent intent = new Intent(LoginActivity.this, CustomAlbumActivity.class);
					startActivityForResult(intent, 1005);
				}
			});
			uploadDialog.show();
			}});
		}

		@JavascriptInterface
		public void uploadMultipleImages(final int maxSize, final boolean crop) {
			runOnUiThread(new Runnable() { @Override public void run() {
			// Set before the dialog opens and read when the 1001 or 1002 result arrives.
			pendingCrop = crop;
			uploadDialog = new UploadImageDialog(LoginActivity.this);
			// The album pick listener is attached only for maxSize above 1; for a maxSize of 1 or
			// less the dialog gets no pick listener.
			if (maxSize > 1) {
				uploadDialog.setPickListener(new UploadImageDialog.PickListener() {
					@Override
					public void onPick() {//调用自定义相册
						Intent intent = new Intent(LoginActivity.this, CustomAlbumActivity.class);
						intent.putExtra("maxSize", maxSize);
						startActivityForResult(intent, 1005);
					}
				});
			}
			uploadDialog.show();
			}});
		}
	}
	/**
	 * 登录成功后进入主页
	 */
	private void fetchDoctorAndEnter() {
		// The response is parsed as UserBean and its data is passed to HomeActivity as "data".
		HttpUtil.getInstance().get("https://patient.example/api/my_doctor", new BaseHttpCallback() {
			@Override
			public void onSuccessOnUi(String data) {
				super.onSuccessOnUi(data);
				UserData userData = gson.fromJson(data, UserBean.class).getData();
				Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
				intent.putExtra("data", userData);
				// When the app was opened by a push, its action and push and messageId extras are
				// forwarded, and the flag is cleared so only the first entry forwards them.
				if (launchIntent != null && AppFlags.pendingPush) {
					DebugLog.log("pushIntent", launchIntent.getAction());
					intent.setAction(launchIntent.getAction());
					intent.putExtra("push", launchIntent.getStringExtra("push"));
					intent.putExtra("messageId", launchIntent.getStringExtra("messageId"));
					AppFlags.pendingPush = false;
				}
				startActivity(intent);
				// Finishing removes the login screen from the back stack.
				finish();
			}

			@Override
			public void onSuccess(String data) {

			}

			@Override
			public void onError(String code, String msg) {

			}
		});
	}

	/**
	 * 微信登录回调
	 */
	@Override
	public void onCodeReceived(String code) {
		// Called through WXEntryActivity's callback; the code goes to the page tagged 'wx'.
		webView.loadUrl("javascript:codeloginh5('wx','" + code + "')");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only calls super; launchIntent stays the intent from onCreate.
		super.onNewIntent(intent);
	}

	class LoginWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DebugLog.log("onPageFinished", url + "-" + pageLoaded);
			// After every finished page load, the app version name is written to the page's
			// localStorage under 'version'.
			webView.loadUrl("javascript:window.localStorage.setItem('version','" + UpdateHelper.getVersionName(LoginActivity.this) + "')");
			// Only on devices whose manufacturer string matches is the page's badge function
			// called.
			if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){ //小米手机程序icon提示
				webView.loadUrl("javascript:updateApplicationIconBadgeNumber()");
			}
			if(pageLoaded){
				loadingFrame.setVisibility(View.GONE);
				urlLoading.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
			super.onReceivedError(webView, webResourceRequest, webResourceError);
			// The failure view appears 5000 ms after the error, and onPageFinished no longer hides
			// the overlay until a retry resets the flag.
			pageLoaded = false;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingFrame.setVisibility(View.VISIBLE);
					loadingFail.setVisibility(View.VISIBLE);
					urlLoading.setVisibility(View.GONE);
				}
			}, 5000);
		}

		@Override
		public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
			super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
		}

		@TargetApi(21)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// On API 21 and later the request form delegates to the URL form, which returns null,
			// so the WebView loads every request itself.
			return shouldInterceptRequest(view, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return null;
		}
	}


}

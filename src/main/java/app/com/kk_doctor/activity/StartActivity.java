/*
 * Runs the launch screen. It caches the WebView user agent and makes sure the privacy protocol has
 * been accepted. It then plays the logo animation and, one second later, sends the user to the
 * guide, an update prompt, an automatic login or the login screen. State passes through shared
 * preferences: the isFirstUse file holds isCheckProtocol and isFirst, and loginMessage holds the
 * stored token. The steps run in order: protocol dialogs, enterApp, then GuideActivity or
 * checkAppVersion, whose outcome leads to showUpdateDialog, autoLogin or LoginNewActivity.
 */
package app.com.kk_doctor.activity;

import app.util.UpdateHelper;
import app.util.ScreenUtils;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.PreferenceHelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.login.LoginMsg;
import app.com.kk_doctor.bean.login.LoginMsgBean;
import app.com.kk_doctor.bean.net.FindAppVersionBean;
import app.com.kk_doctor.bean.net.VersionResponseBean;

import app.cookie.CookieStore;
import app.login.LoginPresenter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.google.gson.GsonBuilder;

import dialog.ProtocolDialog;
import dialog.UpdateVersionDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * 主页Logo
     */
    private ImageView logoImage;
    /**
     * 副标题
     */
    private TextView subjectText;
    /**
     * 公司日期
     */
    private TextView companyDateText;
    /**
     * 公司
     */
    private TextView companyText;

    /**
     * Created in enterApp; autoLogin hands it the renewed login data.
     */
    private LoginPresenter loginManager;

    private Intent launchIntent;

    /**
     * Set by showUpdateDialog and read later by onActivityResult and onRequestPermissionsResult,
     * after the update dialog has closed.
     */
    private String apkUrl;

    /**
     * Created once and reused if showUpdateDialog runs again; each call replaces the dialog's
     * content and listener.
     */
    private UpdateVersionDialog updateDialog;

    /**
     * Backed by the isFirstUse preferences file, which holds both the protocol flag and the
     * first-open flag.
     */
    private PreferenceHelper sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A WebView is built only to read the default user agent, which is stored under key_ua; an
        // empty value leaves any stored value as it is.
        String userAgent = new WebView(context).getSettings().getUserAgentString();
        if (!TextUtils.isEmpty(userAgent)) {
            PreferenceUtils.putString(getApplicationContext(), "key_ua", userAgent);
        }
        sharedPrefs = new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE);
        // Until the protocol is accepted, the dialogs run first and enterApp follows only a
        // confirm; once accepted, launch goes straight to enterApp.
        if (!sharedPrefs.getBoolean("isCheckProtocol", false)) {
            showProtocolDialog();
        } else {
            enterApp();
        }
    }

    /**
     * Renews the session from the stored token. It is reached only from checkAppVersion and the
     * update dialog, both after enterApp has created loginManager.
     */
    private void autoLogin() {

        // The token saved at an earlier login is sent as t; if none is stored, an empty string is
        // sent.
        String token = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE).getString("token", "");

        JSONObject args = new JSONObject();

        try {
            args.put("t", token);

            String url = "https://portal.example/auth/gettokenagain";
            HttpUtil.getInstance().postJsonUnchecked(url, args.toString(), new BaseHttpCallback() {

                @Override
                public void onSuccessOnUi(String result) {
                    DebugLog.log("onSuccessUI", result);

                    LoginMsgBean loginMsgBean = new GsonBuilder().serializeNulls()
                            .disableHtmlEscaping()
                            .create()
                            .fromJson(result, LoginMsgBean.class);

                    // A reply that parses to a bean with data counts as a renewed login: the
                    // presenter stores it through onLoginSuccess and continues with its own
                    // autoLogin. A reply without data goes to LoginNewActivity and closes this
                    // screen.
                    if (loginMsgBean != null && loginMsgBean.getData() != null) {
                        LoginMsg loginMsg = loginMsgBean.getData();
                        loginManager.onLoginSuccess(loginMsg);
                        loginManager.autoLogin();
                    } else {
                        Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(String errCode, String message) {

                }

                // A request failure also goes to the login screen; the plain onError and onSuccess
                // callbacks are left empty.
                @Override
                public void onErrorOnUi(String errCode, String message) {
                    DebugLog.log("onErrorUI", message);
                    Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private void checkAppVersion() {

        // Read once when the check starts and captured by the callback, so all four fallback
        // branches use the same value.
        final boolean isProtocolChecked = new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE)
                .getBoolean("isCheckProtocol", false);

        FindAppVersionBean requestBean = new FindAppVersionBean();
        // The request names the app and the Android client. The reply carries the version number,
        // file URL, notes and update flag read below.
        requestBean.setAppId("YOUR_APP_ID");
        requestBean.setClientType("Android");

        HttpUtil.getInstance().postJsonUnchecked("https://api.example/opeapi/appVersion/findAppVersion",
                gson.toJson(requestBean),
                new BaseHttpCallback() {

                    @Override
                    public void onErrorOnUi(String errCode, String message) {
                        super.onErrorOnUi(errCode, message);
                        // A failed version check does not block start-up. It falls back to the
                        // same choice as having no update: auto-login when any cookie is stored
                        // and the protocol is accepted, otherwise the login screen.
                        if (new CookieStore(StartActivity.this).allCookies().size() > 0
                                && isProtocolChecked) {
                            autoLogin();
                        } else {
                            //跳转到登录页
                            Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
                            StartActivity.this.startActivity(intent);
                            StartActivity.this.finish();
                        }
                    }

                    @Override
                    public void onSuccessOnUi(String result) {
                        super.onSuccessOnUi(result);
                        if (!TextUtils.isEmpty(result)) {
                            VersionResponseBean responseBean = gson.fromJson(result,
                                    VersionResponseBean.class);
                            if (responseBean != null && responseBean.getData() != null) {
                                // The update dialog is shown only for a reply with data whose
                                // version number UpdateHelper judges newer than the installed one.
                                // An empty reply, a reply without data or an up-to-date app all
                                // take the login fallback.
                                if (UpdateHelper.isNewerVersion(StartActivity.this,
                                        responseBean.getData().getVersionNum())) {
                                    // getIsfupdate becomes updateType; a value of 1 makes the
                                    // dialog's cancel refuse to continue.
                                    showUpdateDialog(responseBean.getData().getVersionFiles(),
                                            responseBean.getData().getUpdateremanks(),
                                            responseBean.getData().getIsfupdate());
                                } else {
                                    if (new CookieStore(StartActivity.this).allCookies().size() > 0
                                            && isProtocolChecked) {
                                        autoLogin();
                                    } else {
                                        //跳转到登录页
                                        Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
                                        StartActivity.this.startActivity(intent);
                                        StartActivity.this.finish();
                                    }
                                }
                            } else {
                                if (new CookieStore(StartActivity.this).allCookies().size() > 0
                                        && isProtocolChecked) {
                                    autoLogin();
                                } else {
                                    //跳转到登录页
                                    Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
                                    StartActivity.this.startActivity(intent);
                                    StartActivity.this.finish();
                                }
                            }
                        } else {
                            if (new CookieStore(StartActivity.this).allCookies().size() > 0
                                    && isProtocolChecked) {
                                autoLogin();
                            } else {
                                //跳转到登录页
                                Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
                                StartActivity.this.startActivity(intent);
                                StartActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onError(String errCode, String message) {

                    }
                });
    }

    /**
     * Shared entry once the protocol is accepted. It sets up the presenter and views, starts the
     * logo fade and, after a fixed 1000 ms delay, picks the next step. initViews must run before
     * startLogoAnimation, which uses the four views it looks up.
     */
    private void enterApp() {
        loginManager = new LoginPresenter(StartActivity.this);
        launchIntent = getIntent();
        initViews();
        startLogoAnimation();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断是否是第一次开启应用
                boolean isFirstOpen = sharedPrefs.getBoolean("isFirst", false);
                // 如果是第一次启动，则先进入功能引导页
                if (!isFirstOpen) {
                    // isFirst is read with default false, so while it is not stored as true, each
                    // launch goes to GuideActivity and skips the version check.
                    Intent intent = new Intent(StartActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    checkAppVersion();
                }

            }
        }, 1000L);
    }

    /**
     * Chains three dialogs. Cancelling the first shows the second, and cancelling the second shows
     * the third. The third's confirm returns to the first, and its cancel finishes the activity.
     * Confirming the first or second stores isCheckProtocol, calls initAfterAgreement and enters
     * the app, so that setup runs only after agreement.
     */
    private void showProtocolDialog() {

        final ProtocolDialog firstProtocol = new ProtocolDialog.Builder(StartActivity.this).build();
        final ProtocolDialog secondProtocol = new ProtocolDialog.Builder(StartActivity.this).build();
        final ProtocolDialog thirdProtocol = new ProtocolDialog.Builder(StartActivity.this).build();

        // Only the first dialog gets a fixed scroll height of 280 dp, converted to pixels for this
        // screen.
        firstProtocol.setScrollHeight(ScreenUtils.dpToPx(StartActivity.this, 280.0F));
        firstProtocol.setCancelCallback(new ProtocolDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                secondProtocol.show();
            }
        });
        firstProtocol.setOnConfirmListener(new ProtocolDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The flag is stored before enterApp, so the next launch skips the dialogs.
                sharedPrefs.putBoolean("isCheckProtocol", true);
                MyApplication.instance.initAfterAgreement();
                enterApp();
            }
        });

        secondProtocol.setMessageText(getResources().getString(R.string.protocol_message1));
        secondProtocol.setConfirmText("同意并继续使用");
        secondProtocol.setCancelText("仍不同意");
        secondProtocol.setCancelCallback(new ProtocolDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                thirdProtocol.show();
            }
        });
        secondProtocol.setOnConfirmListener(new ProtocolDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                sharedPrefs.putBoolean("isCheckProtocol", true);
                MyApplication.instance.initAfterAgreement();
                enterApp();
            }
        });

        thirdProtocol.setMessageText(getResources().getString(R.string.protocol_message2));
        thirdProtocol.setConfirmText("再次查看");
        thirdProtocol.setCancelText("退出程序");
        thirdProtocol.setCancelCallback(new ProtocolDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        thirdProtocol.setOnConfirmListener(new ProtocolDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                firstProtocol.show();
            }
        });
        firstProtocol.show();

    }

    private void showUpdateDialog(final String url, String content, final int updateType) {
        apkUrl = url;
        if (updateDialog == null) {
            updateDialog = new UpdateVersionDialog(StartActivity.this);
        }
        updateDialog.setContent(content);
        updateDialog.setListener(new UpdateVersionDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean update) {
                // From Android 8.0 (O) on, installing needs the app's own permission to install
                // unknown apps. Without it, the user is sent to that settings page with request
                // 10086, and onActivityResult continues from there. Otherwise storage write
                // permission is checked and, if missing, requested with code 1. Below O, only the
                // storage permission is checked.
                if (update) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (getPackageManager().canRequestPackageInstalls()) {
                            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                UpdateHelper.downloadApk(StartActivity.this, url);
                            } else {
                                requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            // The package: URI opens the settings page for this app directly.
                            Uri packageURI = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            startActivityForResult(intent, 10086);
                        }
                    } else {
                        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            UpdateHelper.downloadApk(StartActivity.this, url);
                        } else {
                            requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    }
                }
                // The dialog is dismissed after every confirm, whether the download started, a
                // permission was requested or update was false.
                updateDialog.dismiss();
            }

            @Override
            public void cancel() {
                // updateType 1 is a forced update: cancel only shows a toast and the dialog stays
                // open. Any other value closes the dialog and auto-logs in when any cookie is
                // stored, here without the protocol check used in checkAppVersion; otherwise it
                // opens the login screen.
                if (updateType == 1) {
                    Toast.makeText(StartActivity.this, "为了正常使用，请务必更新该版本！", Toast.LENGTH_LONG).show();
                } else {
                    updateDialog.dismiss();
                    if (new CookieStore(StartActivity.this).allCookies().size() > 0) {
                        autoLogin();
                    } else {
                        //跳转到登录页
                        Intent intent = new Intent(StartActivity.this, LoginNewActivity.class);
                        StartActivity.this.startActivity(intent);
                        StartActivity.this.finish();
                    }
                }
            }
        });
        updateDialog.show();
    }

    /**
     * logo开始动画
     */
    private void startLogoAnimation() {
        // Two Animation instances are loaded from the same fade-in resource because the company
        // texts start theirs only after the logo's has ended.
        final Animation logoAnimation = AnimationUtils.loadAnimation(context, R.anim.start_fade_in_anim);
        final Animation companyAnimation = AnimationUtils.loadAnimation(context, R.anim.start_fade_in_anim);
        logoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The company lines stay hidden while the logo fades in; they are then made
                // visible and fade in together.
                companyDateText.setVisibility(View.INVISIBLE);
                companyText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                companyDateText.setVisibility(View.VISIBLE);
                companyText.setVisibility(View.VISIBLE);
                companyDateText.startAnimation(companyAnimation);
                companyText.startAnimation(companyAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation attaches the one animation to both the logo and the subtitle, so they fade
        // together from their first drawn frame.
        logoImage.setAnimation(logoAnimation);
        subjectText.setAnimation(logoAnimation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 10086 is the return from the unknown-sources settings page. The code goes on to the
        // storage check and the apkUrl download without looking at resultCode.
        if (requestCode == 10086) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                UpdateHelper.downloadApk(StartActivity.this, apkUrl);
            } else {
                requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    protected void initViews() {
        // Looks up only the four views the start animation uses.
        logoImage = findViewById(R.id.start_logo);
        subjectText = findViewById(R.id.subject_matter);
        companyDateText = findViewById(R.id.company_date);
        companyText = findViewById(R.id.company);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 is the storage request from the update flow. A grant starts the download of
        // apkUrl, and other request codes go to the base class.
        if (1 == requestCode) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Asked again only while the user can still answer: not after a denial for good,
                // nor when the system cancelled the request.
                if (grantResults.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                UpdateHelper.downloadApk(StartActivity.this, apkUrl);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back does nothing here; the launch flow or the protocol dialog's exit choice decides when
     * this screen closes.
     */
    @Override public void onBackPressed() {

    }
}

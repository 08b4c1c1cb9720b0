/*
 * Drives the login screens: it starts WeChat or Alipay authorization, SMS code requests and
 * password login, turns each into a session, and then decides whether to open the home screen or a
 * profile form. The authorization flows all end in loginWithCode, which, like loginWithPassword,
 * hands the parsed session to onLoginSuccess (push binding, IM service, saved preferences) and
 * then calls checkPatientInfo. checkPatientInfo and autoLogin ask the server whether the patient
 * profile is complete. A complete profile leads to openHome, which fetches the current user and
 * launches the home screen; an incomplete one leads to a profile or login screen, and
 * submitProfile posts that form and then also calls openHome. The host activity, one shared Gson
 * and one loading dialog live as long as the presenter; the dialog is shown when a login request
 * starts and dismissed on errors or after the profile check.
 */
package app.login;

import app.util.DebugLog;
import app.util.PhoneValidator;
import app.util.PreferenceHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.com.kk_doctor.activity.BaseActivity;
import app.com.kk_doctor.activity.BindPhoneActivity;
import app.com.kk_doctor.activity.CodeActivity;
import app.com.kk_doctor.activity.HomeActivity;
import app.com.kk_doctor.activity.ImproveMsgActivity;
import app.com.kk_doctor.activity.LoginActivity;
import app.com.kk_doctor.activity.LoginNewActivity;
import app.com.kk_doctor.bean.DataString;
import app.com.kk_doctor.bean.login.AuthWx;
import app.com.kk_doctor.bean.login.AuthWxBean;
import app.com.kk_doctor.bean.login.ComletePerAllMsg;
import app.com.kk_doctor.bean.login.CompletePerMsg;
import app.com.kk_doctor.bean.login.LoginMsg;
import app.com.kk_doctor.bean.login.LoginMsgBean;
import app.com.kk_doctor.bean.net.BaseResponseBean;
import app.com.kk_doctor.bean.net.MsgCompleteResponseBean;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.CurrentUserBean;
import app.com.kk_doctor.bean.user.User;
import app.com.kk_doctor.bean.user.UserData;
import app.com.kk_doctor.service.IMConnectionService;
import app.com.kk_doctor.wxapi.WXEntryActivity;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.alibaba.sdk.android.push.CommonCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wechat.WeChatApi;
import alipay.AliPayHelper;
import app.util.AppFlags;
import push.PushManager;

/**
 * Implements the WeChat login callback so that the authorization code started by startWeChatAuth
 * comes back through onCodeReceived.
 */
public class LoginPresenter implements WXEntryActivity.LoginCallback {

    /**
     * Host screen, used as the context for toasts, intents, the IM service and preferences; it is
     * finished when control passes to the home screen.
     */
    private BaseActivity activity;
    /**
     * Shared parser for responses and for serializing profile objects; some callbacks build their
     * own Gson instead.
     */
    private Gson gson;
    /**
     * One dialog instance shared by every login path, so each show must be matched by a dismiss on
     * both the error path and the success path.
     */
    private LoadingDialog loadingDialog;

    public LoginPresenter(BaseActivity activity) {
        this.activity = activity;
        // serializeNulls writes null fields as JSON null instead of dropping them, and
        // disableHtmlEscaping keeps characters such as < and = literal in submitted profile JSON.
        this.gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .create();
        // Registers this presenter through a static setter on WXEntryActivity; onCodeReceived
        // depends on this registration, so it must happen before startWeChatAuth is used.
        WXEntryActivity.setCallback(this);
        // Built once here and given its progress text immediately, so later show calls need no
        // setup.
        loadingDialog = new LoadingDialog.Builder(activity).build();
        loadingDialog.setMessageText("登录中...");
    }

    /**
     * 获取当前用户信息后跳转至首页
     */
    private void openHome(final UserData userData) {
        // Gives the data a User placeholder so that fillFromCurrentUser below has an object to
        // write into; a null userData is left as is.
        if (userData != null && userData.getUser() == null) {
            userData.setUser(new User());
        }

        // Both UI callbacks navigate to the home screen, so the current-user lookup only adds
        // detail and never blocks entry.
        HttpUtil.getInstance().get("https://api.example/auth/current_user", new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onErrorOnUi(String errorCode, String errorMsg) {
                // On failure the home screen still opens, with the UserData but without the
                // bundle_CurrentUser extra.
                super.onErrorOnUi(errorCode, errorMsg);
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("data", userData);
                DebugLog.log("doctorImOpen", new Gson().toJson(userData));
                // When a push opened the app, its action and ids are copied onto the home intent,
                // and the flag is cleared so that only this one home launch forwards them.
                if (activity.getIntent() != null && AppFlags.pendingPush) {
                    DebugLog.log("doctorImOpen", activity.getIntent().getAction());
                    intent.setAction(activity.getIntent().getAction());
                    intent.putExtra("push", activity.getIntent().getStringExtra("push"));
                    intent.putExtra("messageId", activity.getIntent().getStringExtra("messageId"));
                    intent.putExtra("patientId", activity.getIntent().getStringExtra("patientId"));
                    intent.putExtra("drId", activity.getIntent().getStringExtra("drId"));
                    AppFlags.pendingPush = false;
                }
                activity.startActivity(intent);
                // The doctorDestroy broadcast is sent before this screen finishes, so the new home
                // activity is already requested when the login screen closes.
                activity.sendBroadcast(new Intent("doctorDestroy"));
                activity.finish();
            }

            @Override
            public void onSuccessOnUi(String response) {
                CurrentUser currentUser = null;

                try {
                    // IllegalStateException or JsonSyntaxException is thrown when the body is not
                    // the expected JSON shape; both are caught below.
                    currentUser = gson.fromJson(response, CurrentUserBean.class).getData();
                    if (currentUser != null) {
                        userData.getUser().fillFromCurrentUser(currentUser);
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    // After a parse failure currentUser stays null, the toast is shown, and
                    // navigation below still runs with a null CurrentUser extra.
                    Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                }

                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra("data", userData);
                // Sends the parsed user separately from userData, so the home screen receives it
                // in both forms.
                intent.putExtra("bundle_CurrentUser", currentUser);
                DebugLog.log("doctorImOpen", new Gson().toJson(userData));
                if (activity.getIntent() != null && AppFlags.pendingPush) {
                    DebugLog.log("doctorImOpen", activity.getIntent().getAction());
                    intent.setAction(activity.getIntent().getAction());
                    intent.putExtra("push", activity.getIntent().getStringExtra("push"));
                    intent.putExtra("messageId", activity.getIntent().getStringExtra("messageId"));
                    intent.putExtra("patientId", activity.getIntent().getStringExtra("patientId"));
                    intent.putExtra("drId", activity.getIntent().getStringExtra("drId"));
                    AppFlags.pendingPush = false;
                }
                activity.startActivity(intent);
                activity.sendBroadcast(new Intent("doctorDestroy"));
                activity.finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
        
    }


    /**
     * 调用支付宝 app 进行授权，并用授权码登录
     */
    public void startAlipayAuth(String urlParam) {
        // Checks first that the Alipay app is installed; otherwise only a toast is shown and
        // authenticate is never called.
        if (LoginActivity.isAlipayInstalled(activity)) {
            AliPayHelper aliPayHelper = AliPayHelper.getInstance();
            // Returns a map of result fields; resultStatus decides success and result carries the
            // string that the auth code is parsed from.
            Map<String, String> authResult = aliPayHelper.authenticate(activity, urlParam);
            // Only the status string "9000" is treated as success; any other status shows the
            // retry toast.
            if (authResult.get("resultStatus").equals("9000")) {

                final String authCode = aliPayHelper.parseAuthCode(authResult.get("result"));
                // Each branch posts to the main looper, so the toast and the follow-up login run
                // on the UI thread even though fetchAlipayParams calls this method from onSuccess
                // rather than onSuccessOnUi.
                Handler defaultHandler = new Handler(Looper.getMainLooper());
                defaultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginWithAlipay(authCode);
                    }
                });

            } else {
                Handler defaultHandler = new Handler(Looper.getMainLooper());
                defaultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "授权失败，请重试", Toast.LENGTH_LONG).show();
                    }
                });

            }
        } else {
            Handler defaultHandler = new Handler(Looper.getMainLooper());
            defaultHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请先安装支付宝！", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * 提交支付宝授权码，登录至系统
     *
     * @param authCode  支付宝授权码
     */
    public void loginWithAlipay(String authCode) {
        // The code is wrapped as {"auth_code": code}; the WeChat login in onCodeReceived uses the
        // same field name.
        JSONObject authCodeObj = new JSONObject();
        try {
            authCodeObj.put("auth_code", authCode);
            HttpUtil.getInstance().postJson("https://api.example/ptapi/patient/v1/alipay/alipayLogin", authCodeObj.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onSuccessOnUi(String response) {
                    // The server status chooses the next step: 200 continues with a code login,
                    // 305 opens the phone-binding screen with type and userId, and any other
                    // status does nothing visible.
                    AuthWx authResponse = gson.fromJson(response, AuthWxBean.class).getData();

                    if (authResponse.getStatus() == 200) {// 成功
                        // The dialog is shown only once the server has accepted the authorization;
                        // loginWithCode's later callbacks dismiss it.
                        loadingDialog.show();
                        loginWithCode(authResponse.getCode());
                    } else if (authResponse.getStatus() == 305) { // 调到绑定界面
                        Intent intent = new Intent(activity, BindPhoneActivity.class);
                        intent.putExtra("type", authResponse.getType());
                        intent.putExtra("userId", authResponse.getUserId());
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onErrorOnUi(String errorCode, String errorMsg) {
                    // Dismisses the dialog in case an earlier step showed it; this is harmless
                    // when it is not showing.
                    loadingDialog.dismiss();
                    try {
                        // The error body is parsed as a BaseResponseBean; its message is shown
                        // when present, otherwise a fixed fallback, and a body that does not parse
                        // gives the generic toast.
                        BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                        if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                            Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_LONG).show();
                        }

                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 使用授权登录返回的 code 登录至系统
     *
     * @param code 登录 code
     */
    public void loginWithCode(String code) {
        HashMap<String, String> param = new HashMap<>();
        param.put("code", code);

        // Sent as form fields rather than JSON, unlike the authorization endpoints.
        HttpUtil.getInstance().postForm("https://api.example/auth/codeLogin", param, new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {
                // A local Gson with the same settings as the shared field is built for each
                // response.
                Gson responseGson = new GsonBuilder()
                        .serializeNulls()
                        .disableHtmlEscaping()
                        .create();
                LoginMsg loginMsg = responseGson.fromJson(response, LoginMsgBean.class).getData();
                // Session setup must come before the profile check: onLoginSuccess stores the
                // token and starts the IM service, and checkPatientInfo then decides where to
                // navigate.
                onLoginSuccess(loginMsg);
                checkPatientInfo();
            }

            @Override
            public void onErrorOnUi(String errorCode, String errorMsg) {
                loadingDialog.dismiss();
                try {
                    BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "登录失败，请重试", Toast.LENGTH_LONG).show();
                    }

                } catch (IllegalStateException | JsonSyntaxException e) {
                    Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    /**
     * The action depends on the runtime type: ComletePerAllMsg posts profile plus medical record,
     * CompletePerMsg posts the profile only, and any other object, including null, sends nothing
     * and logs an empty string.
     */
    public void submitProfile(Object profile) {
        String objJson = "";
        if (profile instanceof ComletePerAllMsg) {
            objJson = gson.toJson((ComletePerAllMsg) profile);
            if (!TextUtils.isEmpty(objJson)) {
                // 提交个人信息与病历信息
                HttpUtil.getInstance().postJson("https://api.example/ptapi/patient/v1/createDiseaseAndPatMsg", objJson, new BaseHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A fresh UserData is passed; openHome gives it a placeholder User and
                        // fills that from the current-user lookup.
                        openHome(new UserData());
                    }

                    @Override
                    public void onErrorOnUi(String errorCode, String errorMsg) {
                        // A failed submission only shows a toast and leaves the user on the form
                        // so they can send it again.
                        Toast.makeText(activity, "数据错误，请重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccessOnUi(String response) {

                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {

                    }
                });

            }

        } else if (profile instanceof CompletePerMsg) {
            // With serializeNulls, unset fields go to the server as explicit nulls.
            objJson = gson.toJson((CompletePerMsg) profile);

            if (!TextUtils.isEmpty(objJson)) {
                // 提交个人信息
                HttpUtil.getInstance().postJson("https://api.example/ptapi/newDisease/perfectPatientMsg", objJson, new BaseHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        openHome(new UserData());
                    }

                    @Override
                    public void onErrorOnUi(String errorCode, String errorMsg) {
                        Toast.makeText(activity, "数据错误，请重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccessOnUi(String response) {

                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {

                    }
                });

            }

        }

        // Runs on every call, after the request is queued, so the log shows the JSON sent or an
        // empty string when nothing was sent.
        DebugLog.log("completeMsg", objJson);
    }

    /**
     * 微信登录授权回调
     *
     * @param code 微信授权码
     */
    @Override
    public void onCodeReceived(String code) {
        // Called with the code delivered by WXEntryActivity through the callback registered in the
        // constructor.
        JSONObject codeObj = new JSONObject();
        try {
            codeObj.put("auth_code", code);
            // 登录
            HttpUtil.getInstance().postJson("https://api.example/ptapi/patient/v1/wx/wxLogin", codeObj.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onErrorOnUi(String errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    try {
                        BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                        if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                            Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "授权失败", Toast.LENGTH_LONG).show();
                        }

                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccessOnUi(String response) {
                    // The superclass handler runs first; the Alipay path in loginWithAlipay does
                    // not make this call.
                    super.onSuccessOnUi(response);
                    AuthWx authResponse = gson.fromJson(response, AuthWxBean.class).getData();

                    // Same branching as the Alipay login: 200 shows the dialog and exchanges the
                    // code, 305 goes to phone binding, and other statuses are ignored.
                    if (authResponse.getStatus() == 200) {
                        loadingDialog.show();
                        loginWithCode(authResponse.getCode());
                    } else if (authResponse.getStatus() == 305) { // 调到绑定界面
                        Intent intent = new Intent(activity, BindPhoneActivity.class);
                        intent.putExtra("type", authResponse.getType());
                        intent.putExtra("userId", authResponse.getUserId());
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                }
            });
        } catch (JSONException e) {
            // A JSON build failure is logged and no request is sent, so the user gets no feedback.
            DebugLog.log("resp", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 请求手机验证码
     *
     * @param phoneNum 手机号
     */
    public void requestSmsCode(final String phoneNum) {

        // The number is validated before any request; an invalid one only shows a toast.
        if (PhoneValidator.isValidPhone(phoneNum)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The number is sent in a tel field.
                jsonObject.put("tel", phoneNum);

                HttpUtil.getInstance().postJson("https://api.example/ptapi/patient/AuthCode/getAuthenticationCode", jsonObject.toString(), new BaseHttpCallback() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onErrorOnUi(String errorCode, String errorMsg) {
                        try {
                            BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                            if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                                Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        } catch (IllegalStateException | JsonSyntaxException e) {
                            Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccessOnUi(String response) {
                        // Only a successful send opens the code-entry screen, and the phone number
                        // is passed along so that screen can use it.
                        Intent intent = new Intent(activity, CodeActivity.class);
                        intent.putExtra("phoneNum", phoneNum);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * 手机账号密码登录
     *
     * @param phone    手机号
     * @param password 密码
     */
    public void loginWithPassword(String phone, String password) {
        // Both checks return before the dialog is shown, so a validation failure never leaves the
        // dialog showing.
        if (!PhoneValidator.isValidPhone(phone)) {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        // Shown before the request; dismissed by the error callback here or at the end of
        // checkPatientInfo.
        loadingDialog.show();
        HashMap<String, String> param = new HashMap<>();
        // The phone number is sent as the username form field.
        param.put("username", phone);
        param.put("password", password);

        HttpUtil.getInstance().postForm("https://api.example/auth/login", param, new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {
                Gson responseGson = new GsonBuilder()
                        .serializeNulls()
                        .disableHtmlEscaping()
                        .create();
                // Parsed the same way as in loginWithCode; both paths then run the same session
                // setup and profile check.
                LoginMsg loginMsg = responseGson.fromJson(response, LoginMsgBean.class).getData();
                onLoginSuccess(loginMsg);
                checkPatientInfo();
            }

            @Override
            public void onErrorOnUi(String errorCode, String errorMsg) {
                loadingDialog.dismiss();
                try {
                    BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "手机号或密码错误，请重试", Toast.LENGTH_LONG).show();
                    }

                } catch (IllegalStateException | JsonSyntaxException e) {
                    Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    public void onLoginSuccess(LoginMsg loginMsg) {
        // Binds the push service to the user id; the device is registered with the server only
        // after this bind succeeds.
        PushManager.getInstance().bindAccount(loginMsg.getId(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                DebugLog.log("onSuccess bind", response);

                JSONObject param = new JSONObject();
                try {
                    // Links the user id, the platform label and the push device id so the server
                    // can route messages to this device; the result of this post is not checked.
                    param.put("userId", loginMsg.getId());
                    param.put("type", "Android");
                    param.put("deviceId", PushManager.getInstance().getDeviceId());
                    HttpUtil.getInstance().postJson("https://api.example/msgapi/messenger/userBindToDevice", param.toString(), new BaseHttpCallback() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A bind failure is only logged; the IM service and saved preferences below are
                // set up either way.
                DebugLog.log("---onFailed login", errorCode + "---" + errorMessage);
            }
        });

        //开启IM长连接服务
        Intent intent = new Intent(activity, IMConnectionService.class);
        // The IM service gets the account name and session token as extras; it starts right away,
        // without waiting for the push bind above.
        intent.putExtra("userAccount", loginMsg.getUsername());
        intent.putExtra("token", loginMsg.getToken());
        activity.startService(intent);
        // Stores the session in the loginMessage preferences file so that later launches can read
        // the user id, account, token and display name.
        PreferenceHelper helper = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
        helper.putString("userId", loginMsg.getId());
        helper.putString("userAccount", loginMsg.getUsername());
        helper.putString("token", loginMsg.getToken());
        helper.putString("userName", loginMsg.getName());
    }

    /**
     * 微信授权登录
     */
    public void startWeChatAuth() {
        // The request goes out only when WeChat is installed; the code then arrives asynchronously
        // through onCodeReceived.
        if (LoginActivity.isWeChatInstalled(activity)) {
            WeChatApi.getInstance().sendAuthRequest(activity);
        } else {
            Toast.makeText(activity, "请先安装微信！", Toast.LENGTH_LONG).show();
        }
    }

    public void checkPatientInfo() {
        // Posts an empty body; the server decides from the session set up by onLoginSuccess
        // whether the profile is complete.
        HttpUtil.getInstance().postJson("https://api.example/ptapi/newDisease/checkPatMsg", "", new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onErrorOnUi(String errorCode, String errorMsg) {
                // On error the dialog is dismissed and the user stays on the current screen.
                loadingDialog.dismiss();
                try {
                    BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "信息加载失败", Toast.LENGTH_LONG).show();
                    }

                } catch (IllegalStateException | JsonSyntaxException e) {
                    Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccessOnUi(final String response) {
                // A null body, missing data or a false status all count as incomplete.
                final MsgCompleteResponseBean checkResult = new Gson().fromJson(response, MsgCompleteResponseBean.class);
                final Handler handler = new Handler(Looper.getMainLooper());
                // Waits 500 ms before navigating, and the dialog stays visible until the screen
                // changes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A complete profile goes to openHome; otherwise the profile form opens
                        // and this screen stays in the back stack.
                        if (checkResult != null && checkResult.getData() != null && checkResult.getData().isStatus()) {
                            openHome(new UserData());
                        } else {
                            Intent intent = new Intent(activity, ImproveMsgActivity.class);
                            activity.startActivity(intent);
                        }
                        // Dismissed after either branch has started its navigation.
                        loadingDialog.dismiss();
                    }
                }, 500);

            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });

    }

    public void autoLogin() {
        // Makes the same completeness check as checkPatientInfo but without the loading dialog or
        // the delay, which suits a launch that already has a stored session.
        HttpUtil.getInstance().postJson("https://api.example/ptapi/newDisease/checkPatMsg", "", new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onErrorOnUi(String errorCode, String errorMsg) {
                // Errors only show a toast and leave the user on this screen.
                try {
                    BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "信息加载失败", Toast.LENGTH_LONG).show();
                    }

                } catch (IllegalStateException | JsonSyntaxException e) {
                    Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccessOnUi(String response) {
                MsgCompleteResponseBean checkResult = new Gson().fromJson(response, MsgCompleteResponseBean.class);
                // A complete profile opens home, and any other result falls through to the new
                // login screen.
                if (checkResult != null && checkResult.getData() != null && checkResult.getData().isStatus()) {
                    openHome(new UserData());
                } else {
                    Intent intent = new Intent(activity, LoginNewActivity.class);
                    // The auto action tells LoginNewActivity that it was opened from an automatic
                    // login rather than by the user.
                    intent.setAction("auto");
                    activity.startActivity(intent);
                    // This screen is finished, so going back does not return to it.
                    activity.finish();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    public void fetchAlipayParams() {
        HttpUtil.getInstance().postJson("https://api.example/ptapi/patient/v1/alipay/findRequestUrlParam", "", new BaseHttpCallback() {
            @Override
            public void onSuccess(String response) {
                // The response is parsed in onSuccess, and startAlipayAuth posts its own UI work
                // to the main looper.
                DataString dataString = gson.fromJson(response, DataString.class);
                String urlParam = dataString.getData();
                // An empty or missing parameter string ends the flow silently, with no toast.
                if (!TextUtils.isEmpty(urlParam)) {
                    startAlipayAuth(urlParam);
                }

            }

            @Override
            public void onErrorOnUi(String errorCode, String errorMsg) {
                // An error body shows the server's message when it has one, otherwise a message
                // that the authorization request failed.
                try {
                    BaseResponseBean baseResponseBean = gson.fromJson(errorMsg, BaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                        Toast.makeText(activity, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "获取授权码失败", Toast.LENGTH_LONG).show();
                    }

                } catch (IllegalStateException | JsonSyntaxException e) {
                    Toast.makeText(activity, "接口异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }
}

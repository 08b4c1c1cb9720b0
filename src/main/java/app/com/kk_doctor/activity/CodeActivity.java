/*
 * Runs the code-entry step: on open it starts a 60-second resend lockout, the resend button posts
 * the phone number to the auth-code endpoint, and a completed code from VerificationCodeView posts
 * phone and code to the register endpoint, whose reply is handed to LoginPresenter.loginWithCode.
 * initData sets phone, presenter and the broadcast receiver before initViews looks up the views
 * that initListeners then wires. countDownTimer is shared by the opening countdown and every
 * resend, and onDestroy cancels it and unregisters the receiver.
 */
package app.com.kk_doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.DataString;
import app.com.kk_doctor.bean.net.BaseResponseBean;
import app.com.kk_doctor.view.VerificationCodeView;
import app.login.LoginPresenter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.AppFlags;

import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code entry screen for the number in the "phoneNum" extra. A finished code triggers registration
 * and then login.
 */
public class CodeActivity extends BaseActivity implements VerificationCodeView.OnCodeFinishListener {

    private VerificationCodeView verificationCodeView;
    private TextView resendButton;
    private Toolbar toolbar;
    /**
     * Read once in initData and used unchanged by both the resend and the register request.
     */
    private String phone;
    private LoginPresenter presenter;
    /**
     * Holds only the most recently started timer; each successful resend replaces the reference,
     * and onDestroy cancels whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Registered with AppFlags.RECEIVER_PERMISSION, so only broadcasts from senders holding that
     * permission reach it.
     */
    private DoctorDestroyReceiver receiver;

    /**
     * 发送验证码
     */
    private void requestVerificationCode(String phone) {
        // Only emptiness is checked here, so a null extra ends in this toast.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("tel", phone);
            // Only the OnUi callbacks act here; the plain onError and onSuccess are left empty.
            HttpUtil.getInstance().postJson("https://api.clinic.example/ptapi/patient/AuthCode/getAuthenticationCode", object.toString(), new BaseHttpCallback() {

                @Override
                public void onError(String errorCode, String msg) {

                }

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onErrorOnUi(String errorCode, String msg) {
                    try {
                        // An empty body makes Gson return null and falls to the fixed text, while
                        // text that is not JSON, or JSON of the wrong shape, is caught below and
                        // shows "接口异常".
                        BaseResponseBean bean = gson.fromJson(msg, BaseResponseBean.class);
                        if (bean != null && bean.getMessage() != null) {
                            Toast.makeText(CodeActivity.this, bean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CodeActivity.this, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Toast.makeText(CodeActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccessOnUi(String result) {
                    // The countdown restarts only after the server accepts the resend.
                    startCountDown();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    private void register(String phone, String code) {
        // Sends phoneNum and code. The data string in the reply is passed to loginWithCode.
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", phone);
            object.put("code", code);
            // Same error handling as the resend request, with a login-failure text as the fallback
            // because a successful register goes straight on to login.
            HttpUtil.getInstance().postJson("https://api.clinic.example/ptapi/v2/patient/patientRegister", object.toString(), new BaseHttpCallback() {

                @Override
                public void onErrorOnUi(String errorCode, String msg) {
                    try {
                        BaseResponseBean bean = gson.fromJson(msg, BaseResponseBean.class);
                        if (bean != null && bean.getMessage() != null) {
                            Toast.makeText(CodeActivity.this, bean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CodeActivity.this, "登录失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Toast.makeText(CodeActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(String result) {
                    // The reply's data string is used unchanged as the login code.
                    DataString bean = gson.fromJson(result, DataString.class);
                    // presenter is created in initData, so it already exists when any register
                    // reply arrives.
                    presenter.loginWithCode(bean.getData());
                }

                @Override
                public void onError(String errorCode, String msg) {

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码倒计时
     */
    private void startCountDown() {
        // 60 s with 1 s ticks, e.g. 42000 ms left shows "42秒后重新获取". The first tick fires at start,
        // which disables resend immediately.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // CountDownTimer.cancel does not call onFinish, so the button is re-enabled only
                // when the full 60 seconds have run.
                resendButton.setEnabled(true);
                resendButton.setText("重新获取");
            }

        };
        countDownTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initListeners();
        // The countdown runs from opening, so resend stays disabled for the first 60 seconds. It
        // must follow initViews because ticks write to resendButton.
        startCountDown();
    }

    @Override
    protected void onDestroy() {

        // Stops ticks from touching resendButton after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Pairs with the registration in initData. Nulling the field prevents a second unregister.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void initData() {

        receiver = new DoctorDestroyReceiver();
        IntentFilter filter = new IntentFilter("doctorDestroy");
        // The broadcast permission here restricts which senders can close this screen.
        registerReceiver(receiver, filter, AppFlags.RECEIVER_PERMISSION, null);

        // Null when the caller omits "phoneNum".
        phone = getIntent().getStringExtra("phoneNum");
        presenter = new LoginPresenter(this);
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The activity itself is the listener, so every completed entry reaches onCodeFinish and
        // sends its own register request.
        verificationCodeView.setOnCodeFinishListener(this);

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the field at click time; the only check before sending is emptiness in
                // requestVerificationCode.
                requestVerificationCode(phone);
            }
        });
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.code_toolbar);
        verificationCodeView = findViewById(R.id.ver_code);
        // Only these three views are looked up, and initListeners dereferences all three, so it
        // must run after this.
        resendButton = findViewById(R.id.re_get);
    }

    /**
     * Called by VerificationCodeView when entry is complete. Each call sends a new register
     * request.
     */
    @Override
    public void onCodeFinish(String code) {
        register(phone, code);
    }

    /**
     * BroadcastReceiver
     */
    class DoctorDestroyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }
}

/*
 * Lets a user enter a phone number, request a verification code for it, and submit the phone and
 * code together with the type and userId from the launching intent to a registration endpoint.
 * onClick sends the retrieve button to requestVerificationCode, which checks the number and, once
 * the server accepts, starts a 60-second countdown that keeps the button disabled. The next button
 * goes to bindAlipayAccount. On success, that method's onSuccess passes the returned code to
 * LoginPresenter.loginWithCode, and onSuccessOnUi shows a toast. A receiver registered in initData
 * closes the screen on the "doctorDestroy" broadcast; onDestroy unregisters it and cancels any
 * running timer.
 */
package app.com.kk_doctor.activity;

import app.util.PhoneValidator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.login.AuthWx;
import app.com.kk_doctor.bean.login.AuthWxBean;
import app.com.kk_doctor.bean.net.BaseResponseBean;
import app.login.LoginPresenter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.AppFlags;

import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView phoneIcon;
    private ImageView codeIcon;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView nextButton;
    private TextView retrieveButton;
    private Toolbar toolbar;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    /**
     * Read from the launching intent's extras and null when an extra is absent; org.json's put
     * drops a key whose value is null, so a missing extra leaves that field out of the request
     * body.
     */
    private String type;
    private String userId;
    private LoginPresenter presenter;
    /**
     * Replaced by each successful code request; onDestroy cancels only the one stored here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept so onDestroy can unregister it once and then clear it.
     */
    private DoctorDestroyReceiver receiver;

    /**
     * 支付宝绑定
     */
    private void bindAlipayAccount(final String type, final String userId, String phone, String code) {
        // TextUtils.isEmpty is true for null or "", so both fields must hold text; unlike
        // requestVerificationCode, the phone format is not checked here.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", type);
                object.put("phone", phone);
                object.put("userId", userId);
                object.put("code", code);
                // The body is a JSON object with type, phone, userId and code; if a put throws
                // JSONException, no request is sent and the trace is only printed.
                HttpUtil.getInstance().postJson("https://api.clinic.example/ptapi/patient/v1/alipay/alipayRegister", object.toString(), new BaseHttpCallback() {

                    @Override
                    public void onError(String code, String msg) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // The success body is parsed as AuthWxBean, and the code inside its data
                        // is handed to the presenter to finish the login.
                        AuthWxBean bean = gson.fromJson(result, AuthWxBean.class);
                        AuthWx data = bean.getData();
                        presenter.loginWithCode(data.getCode());
                    }

                    @Override
                    public void onErrorOnUi(String code, String msg) {
                        // The server's message is shown when the error body carries one. Otherwise
                        // (also for an empty body) a fixed text is shown, and text that is not
                        // JSON shows "接口异常".
                        try {
                            BaseResponseBean bean = gson.fromJson(msg, BaseResponseBean.class);
                            if (bean != null && bean.getMessage() != null) {
                                Toast.makeText(BindPhoneActivity.this, bean.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(BindPhoneActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (IllegalStateException | JsonSyntaxException e) {
                            Toast.makeText(BindPhoneActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccessOnUi(String result) {
                        Toast.makeText(BindPhoneActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                    }

                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "请输入手机号和验证码！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 倒计时
     */
    private void startCountDown() {
        // Runs 60,000 ms with 1,000 ms ticks; the label shows whole seconds left by integer
        // division, so 59,870 ms left shows 59.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled inside onTick, and CountDownTimer calls onTick right
                // after start, so it stays off until onFinish turns it back on.
                retrieveButton.setEnabled(false);
                retrieveButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                retrieveButton.setEnabled(true);
                retrieveButton.setText("重新获取");
            }

        };

        countDownTimer.start();
    }

    /**
     * 发送验证码
     */
    private void requestVerificationCode(String phone) {
        // An invalid number shows a toast and returns before any request is built.
        if (!PhoneValidator.isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("tel", phone);
            // Sends only the number as "tel"; the code itself is not returned to the app here, and
            // the user types it into codeInput.
            HttpUtil.getInstance().postJson("https://api.clinic.example/ptapi/patient/AuthCode/getAuthenticationCode", object.toString(), new BaseHttpCallback() {

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(String code, String msg) {

                }

                @Override
                public void onErrorOnUi(String code, String msg) {
                    // Same handling as the bind request: the server's message if the body has one,
                    // a fixed retry text if not, and a generic text for a body Gson cannot parse.
                    try {
                        BaseResponseBean bean = gson.fromJson(msg, BaseResponseBean.class);
                        if (bean != null && bean.getMessage() != null) {
                            Toast.makeText(BindPhoneActivity.this, bean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BindPhoneActivity.this, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Toast.makeText(BindPhoneActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccessOnUi(String result) {
                    // The countdown starts only after the server accepts, so a failed request
                    // leaves the retrieve button enabled for another try.
                    startCountDown();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons get this activity as their listener in initListeners, so the view id
        // chooses the action.
        switch (view.getId()) {

            case R.id.tv_retrieve:
                requestVerificationCode(phoneInput.getText().toString());
                break;

            case R.id.tv_next:
                // Both inputs are read as they stand at the moment of the click.
                bindAlipayAccount(type, userId, phoneInput.getText().toString(), codeInput.getText().toString());
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData touches no views, so it can run before initViews; initListeners must come after
        // initViews because it uses the view fields set there.
        initData();
        initViews();
        initListeners();

    }

    @Override
    protected void onDestroy() {

        // Cancelling stops further ticks, which would otherwise keep updating retrieveButton after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The null check and reset keep unregisterReceiver from being called twice for the same
        // receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        receiver = new DoctorDestroyReceiver();
        // A broadcast from this app with the "doctorDestroy" action finishes this screen.
        IntentFilter filter = new IntentFilter("doctorDestroy");
        // Only senders that hold AppFlags.RECEIVER_PERMISSION are delivered, and with a null
        // scheduler onReceive runs on the main thread.
        registerReceiver(receiver, filter, AppFlags.RECEIVER_PERMISSION, null);

        // Created with this activity; the bind request's onSuccess is its only use here.
        presenter = new LoginPresenter(this);

        type = intent.getStringExtra("type");
        userId = intent.getStringExtra("userId");
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Focus swaps the row's background and tints the icon; setTint exists only from Lollipop,
        // so older devices get the background change alone.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = phoneIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    phoneLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = phoneIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }

        });

        // Same focus handling as the phone row, applied to the code row and its icon.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = codeIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    codeLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = codeIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }

        });

        nextButton.setOnClickListener(BindPhoneActivity.this);
        retrieveButton.setOnClickListener(BindPhoneActivity.this);


    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.bind_toolbar);
        phoneLayout = findViewById(R.id.lr_phone);
        codeLayout = findViewById(R.id.lr_code);
        phoneIcon = findViewById(R.id.iv_phone);
        codeIcon = findViewById(R.id.iv_code);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        retrieveButton = findViewById(R.id.tv_retrieve);
        nextButton = findViewById(R.id.tv_next);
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

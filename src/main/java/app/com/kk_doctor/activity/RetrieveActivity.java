/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server for an
 * SMS code, then has the phone and code checked before moving on to ResetActivity. Both buttons
 * share one click handler, which reads the inputs at click time and passes them to requestSmsCode
 * or verifyCode. Each method validates its input locally, then posts JSON through HttpUtil and
 * reacts in the callbacks. countDownTimer is the only state shared across calls: a successful SMS
 * request creates it, and onDestroy cancels it. initViews must run before initListeners, since the
 * listeners are attached to the views it finds.
 */
package app.com.kk_doctor.activity;

import app.util.PhoneValidator;

import android.content.Intent;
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
import app.com.kk_doctor.bean.net.BaseResponseBean;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/* 找回密码 */
public class RetrieveActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private ImageView phoneIcon;
    private ImageView codeIcon;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Requests the SMS code and also shows the countdown label; while a countdown runs, the timer,
     * not the click handler, controls whether it is enabled.
     */
    private TextView retrieveButton;
    /**
     * Sends the phone and code for checking, and does nothing else on this screen.
     */
    private TextView nextButton;
    /**
     * 计时器
     */
    private CountDownTimer countDownTimer;

    /**
     * Requires a phone that PhoneValidator accepts and a non-empty code before anything is posted.
     */
    private void verifyCode(String phone, String phoneCode) {
        if (!PhoneValidator.isValidPhone(phone) || TextUtils.isEmpty(phoneCode)) {
            // A single message covers both a bad phone and an empty code, so the user is not told
            // which one failed.
            Toast.makeText(this, "请输入正确手机号和验证码！", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The body keys "tel" and "code" are the same names used for the extras passed to
            // ResetActivity below.
            json.put("tel", phone);
            json.put("code", phoneCode);
            // Of the four callback variants, only onSuccess and onErrorOnUi are overridden here;
            // onError is left empty, so all user-facing error feedback comes from onErrorOnUi.
            HttpUtil.getInstance().postJson("https://api.medical.example/baseapi/doctor/codecheck", json.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String response) {
                    // ResetActivity gets the phone and code that were checked, even if the inputs
                    // changed while the request was pending.
                    Intent resetIntent = new Intent(RetrieveActivity.this, ResetActivity.class);
                    resetIntent.putExtra("tel", phone);
                    resetIntent.putExtra("code", phoneCode);
                    // This activity is not finished, so pressing back in ResetActivity returns
                    // here with the inputs still filled.
                    startActivity(resetIntent);
                }

                @Override
                public void onError(String tag, String message) {

                }

                // The error body is read as BaseResponseBean. Its message is shown if present,
                // otherwise (also for an empty body) a generic expired-or-wrong text; text that is
                // not JSON shows "接口异常".
                @Override
                public void onErrorOnUi(String tag, String message) {
                    try {
                        BaseResponseBean base = gson.fromJson(message, BaseResponseBean.class);
                        if (base != null && base.getMessage() != null) {
                            Toast.makeText(RetrieveActivity.this, base.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RetrieveActivity.this, "验证码过期或错误", Toast.LENGTH_LONG).show();
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Toast.makeText(RetrieveActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * 启动 countDownTimer
     */
    private void startCountdown() {
        // A 60-second countdown that ticks once per second. The label uses
        // millisUntilFinished / 1000, which truncates: 59,400 ms left shows "(59)".
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the button off for the whole countdown. Only
                // onFinish enables it again.
                retrieveButton.setEnabled(false);
                retrieveButton.setText("重新获取(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // onFinish runs only when the full 60 seconds pass; a cancel from onDestroy does
                // not call it.
                retrieveButton.setEnabled(true);
                retrieveButton.setText("重新获取");
            }
        };
        // The field holds only the most recent timer. A new one is created only after a successful
        // SMS request, and the button is disabled from the first tick, so normally only one
        // countdown runs at a time.
        countDownTimer.start();
    }

    /**
     * Only a phone that PhoneValidator accepts is sent.
     */
    private void requestSmsCode(String phone) {
        // The phone is checked again on each tap, so clearing or editing the field after a
        // successful request needs no extra handling.
        if (!PhoneValidator.isValidPhone(phone)) {
            Toast.makeText(RetrieveActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Only the phone is sent; the code typed in codeInput plays no part in this request.
            json.put("tel", phone);
            HttpUtil.getInstance().postJson("https://api.medical.example/baseapi/restpw/getsms", json.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccessOnUi(String response) {
                    // The countdown starts only after the server accepts the request, so the
                    // button stays usable after a failed request.
                    startCountdown();
                }

                @Override
                public void onErrorOnUi(String tag, String message) {
                    try {
                        // Same error handling as code verification, with a different fallback
                        // text.
                        BaseResponseBean base = gson.fromJson(message, BaseResponseBean.class);
                        if (base != null && base.getMessage() != null) {
                            Toast.makeText(RetrieveActivity.this, base.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(RetrieveActivity.this, "验证码获取失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        Toast.makeText(RetrieveActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }

                // The plain success and error callbacks are left empty; this method acts only
                // through the UI variants above, which update the button and show toasts.
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String tag, String message) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Input text is passed without trimming, so any spaces the user typed reach PhoneValidator and
     * the request body as they are.
     */
    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.tv_retrieve:
                requestSmsCode(phoneInput.getText().toString());
                break;
            case R.id.tv_next:
                verifyCode(phoneInput.getText().toString(), codeInput.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike ResetActivity, no initData step runs here, because this screen starts with no
        // intent extras.
        super.onCreate(savedInstanceState);
        // initViews must run first, because initListeners dereferences the views it assigns.
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void initListeners() {
        // The toolbar's back arrow only finishes this screen; a countdown that is still running is
        // cancelled later in onDestroy.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // On focus the row gets the focused background and the icon turns indigo; on blur it goes
        // back to the normal background and grey. The tint is applied only on API 21 and above,
        // where Drawable.setTint is available.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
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
        // Same focus styling as the phone row, applied to the code row and its icon.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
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
        // Both buttons use this activity's onClick, which tells them apart by view id.
        nextButton.setOnClickListener(this);
        retrieveButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // findViewById returns null for an id missing from the layout, and initListeners would
        // then throw as soon as it touches that view.
        toolbar = findViewById(R.id.re_toolbar);
        phoneLayout = findViewById(R.id.linear_phone);
        codeLayout = findViewById(R.id.linear_code);
        phoneIcon = findViewById(R.id.iv_phone);
        codeIcon = findViewById(R.id.iv_code);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        retrieveButton = findViewById(R.id.tv_retrieve);
        nextButton = findViewById(R.id.tv_next);
    }
}

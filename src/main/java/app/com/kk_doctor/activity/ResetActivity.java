/*
 * Screen for setting a new password once the phone number and verification code are known. Both
 * arrive as the "tel" and "code" intent extras. onCreate must run initData, then initViews, then
 * initListeners, because the listeners are attached to views that initViews looks up. On submit
 * the two typed passwords are checked locally. If they pass, the phone, code and both passwords
 * are posted as a JSON body, and a toast reports the server's answer. The focus listeners only
 * change the look of the two input rows.
 */
package app.com.kk_doctor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout resetLayout;
    private LinearLayout confirmLayout;
    private ImageView resetIcon;
    private ImageView confirmIcon;
    private EditText resetInput;
    private EditText confirmInput;
    private TextView submitButton;
    /**
     * Both come from initData. They are null when the starting intent lacks the "tel" or "code"
     * extra.
     */
    private String phone;
    private String verifyCode;

    /**
     * Checks run in order and stop at the first failure with a toast, and no request is sent.
     * Empty new password fails first, then empty confirmation, then a mismatch. For example, "abc"
     * and "abd" pass both empty checks and stop at the mismatch.
     */
    private void submitNewPassword(String phone, String verifyCode, String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, "请输入新密码！", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, "请确认新密码！", Toast.LENGTH_LONG).show();
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, "密码不一致，请确认！", Toast.LENGTH_LONG).show();
            return;
        }
        // Body keys are username, checkcode, password and configPassword. With org.json, putting a
        // null value removes that key, so a missing phone or code leaves its key out of the body.
        JSONObject json = new JSONObject();
        try {
            json.put("username", phone);
            json.put("checkcode", verifyCode);
            json.put("password", newPassword);
            json.put("configPassword", confirmPassword);
            // Only the UI-thread callbacks do anything, and each only shows a toast. The screen
            // stays open after success.
            HttpUtil.getInstance().postJson("https://api.medical.example/ptapi/v2/patient/forgetPasswordUpdate", json.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String tag, String message) {

                }

                @Override
                public void onSuccessOnUi(String response) {
                    Toast.makeText(ResetActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onErrorOnUi(String tag, String message) {
                    Toast.makeText(ResetActivity.this, "修改失败，请重试", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initListeners dereferences toolbar and the inputs, so it would throw if
        // run before initViews.
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("tel");
        verifyCode = intent.getStringExtra("code");
    }

    @Override
    protected void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Gaining focus switches the row to the focused background and tints the icon indigo.
        // Losing focus restores the normal background and gray tint. The confirm row below follows
        // the same scheme.
        resetInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    resetLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = resetIcon.getDrawable();
                    // Drawable.setTint exists only from API 21 (Lollipop), so older devices change
                    // only the background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    resetLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = resetIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        confirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    confirmLayout.setBackgroundResource(R.drawable.et_bg_focus);
                    Drawable drawable = confirmIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.indigo));
                    }
                } else {
                    confirmLayout.setBackgroundResource(R.drawable.et_bg_normal);
                    Drawable drawable = confirmIcon.getDrawable();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(getResources().getColor(R.color.gray));
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is tapped, so the check uses what is in the
                // fields at that moment.
                submitNewPassword(phone, verifyCode, resetInput.getText().toString(), confirmInput.getText().toString());
            }
        });
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.reset_toolbar);
        resetLayout = findViewById(R.id.linear_reset);
        confirmLayout = findViewById(R.id.linear_confirm);
        resetIcon = findViewById(R.id.iv_reset);
        confirmIcon = findViewById(R.id.iv_confirm);
        resetInput = findViewById(R.id.et_reset);
        confirmInput = findViewById(R.id.et_confirm);
        submitButton = findViewById(R.id.tv_submit);
    }
}

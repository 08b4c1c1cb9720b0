/*
 * Shows one doctor passed in through the intent extra "doctor" and lets the user either open that
 * doctor's detail page or send a request to add the doctor. initData must run before initViews,
 * because the avatar and name are bound from the doctor it reads. A successful add hands the same
 * doctor back to the caller and closes the screen; a failed add shows a toast and leaves the
 * screen open.
 */
package app.com.kk_doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.doctor.Doctor;
import app.com.kk_doctor.bean.net.BaseResponseBean;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.request.RequestOptions;

public class AddDoctorActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView avatarView;
    private TextView nameView;
    private TextView detailsView;
    private Button sendButton;
    /**
     * Read once from the intent; stays null when the extra is absent, and then initViews leaves
     * the avatar and name unbound.
     */
    private Doctor doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initViews reads the doctor set here, and initListeners registers on views
        // that initViews looks up.
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            doctor = intent.getParcelableExtra("doctor");
        }
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.add_doctor_toolbar);
        avatarView = findViewById(R.id.add_avatar);
        nameView = findViewById(R.id.add_name);
        detailsView = findViewById(R.id.add_details);
        sendButton = findViewById(R.id.add_send);

        // The nickname wins over drName; TextUtils.isEmpty treats both null and "" as missing, so
        // either one falls back to drName.
        if (doctor != null) {
            Glide.with(this)
                    .load(doctor.getDrPhoto())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarView);

            if (!TextUtils.isEmpty(doctor.getNickname())) {
                nameView.setText(doctor.getNickname());
            } else {
                nameView.setText(doctor.getDrName());
            }
        }

        // The toolbar becomes the action bar; its navigation button is wired in initListeners to
        // finish the activity.
        setSupportActionBar(toolbar);


    }

    @Override
    protected void initListeners() {
        detailsView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the body {"drId": drId} and posts it; only the UI-thread callbacks do any work, while
     * the background onError and onSuccess are left empty.
     */
    private void addDoctor(String drId) {
        JSONObject object = new JSONObject();

        try {

            object.put("drId", drId);

            HttpUtil.getInstance().postJson("https://app.medhost.example/ptapi/patient/addDoctor", object.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccessOnUi(String result) {
                    // The response body is not read; any success counts as the doctor being added.
                    returnResult();
                }

                @Override
                public void onErrorOnUi(String code, String message) {
                    try {
                        // The error body is read as a BaseResponseBean; its message is shown when
                        // present, else a generic retry toast. An empty body, or one Gson cannot
                        // map that way, also ends in the generic toast.
                        BaseResponseBean base = gson.fromJson(message, BaseResponseBean.class);
                        if (base != null && base.getMessage() != null) {
                            Toast.makeText(AddDoctorActivity.this, base.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AddDoctorActivity.this, "添加失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                    } catch (IllegalStateException | com.google.gson.JsonSyntaxException e) {
                        Toast.makeText(AddDoctorActivity.this, "添加失败，请重试！", Toast.LENGTH_LONG).show();
                    }

                }


                @Override
                public void onError(String code, String message) {

                }

                @Override
                public void onSuccess(String data) {

                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends back the doctor shown on this screen under the extra "doctor" with result code 1000,
     * so a caller that started this screen for a result gets it in its result handler.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("doctor", doctor);
        setResult(1000, data);

        finish();
    }

    /**
     * Opens the detail page in UrlWebExtraActivity, passing the doctor's drNo together with the
     * action, key and mode extras that activity reads.
     */
    private void openDoctorDetail(String drNo) {
        Intent intent = new Intent(this, UrlWebExtraActivity.class);
        intent.setAction("push");
        intent.putExtra("key", "DoctorDetail");
        intent.putExtra("drNo", drNo);
        // The time query value is taken from the clock on each call, so two opens of the page
        // never build the same URL.
        intent.putExtra("param_url", "https://app.medhost.example/?time=" + System.currentTimeMillis());
        intent.putExtra("param_mode", 111);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the details view and the send button have this activity as their click listener, so
        // no other ids reach this switch.
        switch (v.getId()) {
            case R.id.add_details:
                openDoctorDetail(doctor.getDrNo());
                break;
            case R.id.add_send:
                addDoctor(doctor.getId());
                break;
        }
    }
}

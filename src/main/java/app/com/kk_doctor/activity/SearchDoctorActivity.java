/*
 * Lets the signed-in patient find a doctor by typing a code into a dialog or by scanning a code
 * whose text carries a drId, then routes the lookup result to the matching screen. Both paths end
 * in handleDoctorResult: the dialog reports a FindDoctorResponseBean through its listener, while
 * scanned text is parsed in handleInvitationCode and posted to the server, whose JSON reply is
 * parsed into the same bean. Every navigation away from this screen calls finish, so the search
 * page does not stay on the back stack. The current user is read from the launching intent in
 * onCreate and handed to both lookups.
 */
package app.com.kk_doctor.activity;

import app.util.ApiEndpoint;
import app.util.DebugLog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.StatusType;
import app.com.kk_doctor.bean.doctor.DoctorByIDBean;
import app.com.kk_doctor.bean.doctor.DoctorStatus;
import app.com.kk_doctor.bean.net.FindDoctorResponseBean;
import app.com.kk_doctor.bean.user.CurrentUser;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import dialog.SearchDoctorByCodeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的:搜索医生界面
 */
public class SearchDoctorActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * 要点击的输入框
     */
    private EditText codeInput;
    /**
     * 要点击的扫码部分
     */
    private LinearLayout scanLayout;

    //医生码搜索弹出框
    private SearchDoctorByCodeDialog doctorDialog;
    /**
     * 当前用户
     */
    private CurrentUser currentUser;

    /**
     * 跳转进入医生页面
     */
    private void openDoctorDetail(DoctorByIDBean data) {
        // A null bean leaves the screen as it is and opens nothing.
        if (data == null) return;

        Intent intent = new Intent(this, UrlWebActivity.class);
        intent.setAction("doctorOpen");
        intent.putExtra("param_url", "https://portal.example/");
        intent.putExtra("param_mode", 2);
        intent.putExtra("clickTime", System.currentTimeMillis());
        // jsBody is a JavaScript-style object literal with unquoted keys and single-quoted values
        // that names the detail route and passes only drNo; for example, drNo 42 gives {name:
        // '<route>',query: {drNo:'42'}}.
        String arg = "{name: '" + ApiEndpoint.DOCTORDETAIL.getUrl() + "'," +
                "query: {drNo:'" + data.getDrNo() + "'}}";
        intent.putExtra("jsBody", arg);
        DebugLog.log("jsBody", arg);
        startActivity(intent);
        // finish closes the search screen, so going back from the doctor page does not return
        // here.
        finish();
    }

    /**
     * 跳转进入医生页面(待确认医生)
     */
    private void openDoctorDetailWithStatus(DoctorByIDBean data) {

        // Launches the same page as openDoctorDetail, but the query also carries getDrPatId,
        // getDisName, getServiceStatus and getStatus; this method has no null check, so its
        // callers test data first.
        Intent intent = new Intent(this, UrlWebActivity.class);
        intent.setAction("doctorOpen");
        intent.putExtra("param_url", "https://portal.example/");
        intent.putExtra("param_mode", 2);
        intent.putExtra("clickTime", System.currentTimeMillis());
        String arg = "{name: '" + ApiEndpoint.DOCTORDETAIL.getUrl() + "'," +
                "query: {drNo:'" + data.getDrNo() + "',drPatId:'" + data.getDrPatId() + "',dis:'" +
                data.getDisName() + "',serviceStatus:'" + data.getServiceStatus() + "',status:'" + data.getStatus() + "'}}";
        intent.putExtra("jsBody", arg);
        DebugLog.log("jsBody", arg);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取到当前用户
        currentUser = getIntent().getParcelableExtra("key_CurrentUser");

        // initViews must run before initListeners, because the listeners are set on the three
        // views it looks up.
        initViews();
        initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //扫码回来(扫码结果字符串里面带有医生信息)
        if (requestCode == 10000 && intent != null) {
            // 10000 is the request code used when ScannerActivity is launched from the scan row;
            // the reply carries the scanned text under invitationCode.
            String result = intent.getStringExtra("invitationCode");
            System.out.println(result);
            handleInvitationCode(result);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        codeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog is built on the first tap and reused afterwards, so the user and
                // listener bound at creation also serve later taps.
                if (doctorDialog == null) {
                    doctorDialog = new SearchDoctorByCodeDialog.Builder(SearchDoctorActivity.this)
                            .withUser(currentUser)
                            .withListener(new SearchDoctorByCodeDialog.OnDoctorFoundListener() {
                                @Override
                                public void onFound(FindDoctorResponseBean result) {
                                    handleDoctorResult(result);
                                }
                            })
                            .create();
                }

                doctorDialog.show();
            }
        });

        //扫码
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchDoctorActivity.this, ScannerActivity.class);
                // This request code must match the 10000 check in onActivityResult.
                startActivityForResult(intent, 10000);
            }
        });
    }

    /**
     * 处理扫码结果,当扫描结果中有医生的相关信息的时候
     */
    private void handleInvitationCode(String result) {

        if (result == null || TextUtils.isEmpty(result))
            return;

        // For example, with 'x?drId=42&t=1', index is 2 and end is 9, and after skipping the five
        // characters of 'drId=', substring(7, 9) gives '42'. A missing 'drId=' makes index -1, and
        // the check below returns. A drId with no '&' after it also returns without a lookup.
        int index = result.indexOf("drId=");
        // drId 的值截取到其后的第一个 "&"
        int end = result.indexOf("&", index);

        if (index == -1 || end == -1) {
            return;
        } else {
            index += 5;
        }
        String drId = result.substring(index, end);

        // An empty drId, as in 'drId=&', or a missing user or user id stops here with a toast, and
        // no request is sent.
        if (TextUtils.isEmpty(drId) || currentUser == null || TextUtils.isEmpty(currentUser.getId())) {
            Toast.makeText(SearchDoctorActivity.this, "参数异常", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject args = new JSONObject();
        try {
            // The request body is a JSON object with drId and patientId.
            args.put("drId", drId);
            args.put("patientId", currentUser.getId());

            //寻找医生，返回医生信息
            HttpUtil.getInstance().postJson("https://portal.example/ptapi/newDisease/findDoctorById", args.toString(),
                    new BaseHttpCallback() {
                        @Override
                        public void onSuccessOnUi(String result) {
                            System.out.println(result);
                            // The reply is parsed with the inherited gson and routed the same way
                            // as a dialog result; the error callbacks are empty, so a failed
                            // lookup leaves the screen unchanged.
                            FindDoctorResponseBean bean = gson.fromJson(result, FindDoctorResponseBean.class);
                            handleDoctorResult(bean);
                        }

                        @Override
                        public void onError(String errCode, String message) {

                        }

                        @Override
                        public void onSuccess(String result) {

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理寻找医生的结果
     */
    private void handleDoctorResult(FindDoctorResponseBean result) {
        // Routes by relationship and status. With no relationship, WAITCONFIRM opens the detail
        // page with full status and any other status opens the plain detail page. With a
        // relationship, a serviceStatus of OK, NearOut or Out opens MyDoctorActivity, and an empty
        // or other serviceStatus opens the detail page with status. A null result or null data
        // does nothing.
        if (result == null || result.getData() == null)
            return;

        //尚无关系
        if (!result.getData().isHasRelationship()) {
            //请求医生状态为待确认
            if (StatusType.WAITCONFIRM.getCode() == result.getData().getStatus()) {
                if (result.getData() != null) {
                    openDoctorDetailWithStatus(result.getData());
                }
            } else {
                if (result.getData() != null) {
                    //非待确认,跳转到医生页面供用户查看
                    openDoctorDetail(result.getData());
                }
            }
        } else {
            //已有关系
            if (!TextUtils.isEmpty(result.getData().getServiceStatus()) &&
                    (result.getData().getServiceStatus().equals(DoctorStatus.OK.getCode()) ||
                            result.getData().getServiceStatus().equals(DoctorStatus.NearOut.getCode()) ||
                            result.getData().getServiceStatus().equals(DoctorStatus.Out.getCode()))) {
                //已添加--首页-我的医生界面
                Intent intent = new Intent(SearchDoctorActivity.this, MyDoctorActivity.class);
                // The doctor is identified here by getId, whereas the detail pages use drNo.
                intent.putExtra("key_MyDoctorActivity_doctorid", result.getData().getId());
                startActivity(intent);
                finish();
            } else {
                //未添加--医生详情界面
                if (result.getData() != null) {
                    openDoctorDetailWithStatus(result.getData());
                }
            }
        }

    }

    @Override
    protected void initViews() {
        super.initViews();

        // These three views are used by initListeners.
        toolbar = findViewById(R.id.re_toolbar);
        codeInput = findViewById(R.id.edt_code);
        scanLayout = findViewById(R.id.ll_scan);
    }

}

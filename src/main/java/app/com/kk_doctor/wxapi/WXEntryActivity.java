/*
 * Entry screen that the WeChat SDK opens to deliver results back to the app. onCreate hands the
 * launching intent to the SDK, which calls onReq or onResp on this activity. A login (SendAuth)
 * response passes its code to the stored callback and closes the screen; any other response leaves
 * an error code that initResultViews turns into a share result message. The callback lives in a
 * static field shared by every instance, so setCallback must be called before the login response
 * arrives.
 */
package app.com.kk_doctor.wxapi;

import app.util.DebugLog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.BaseActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    /**
     * Set only by onResp for non-login responses and read once by initResultViews.
     */
    private int respErrCode;
    private TextView shareResponse;
    private TextView shareBackButton;

    /**
     * Static, so it outlives any one activity instance and stays until setCallback replaces it;
     * when null, a received code is dropped.
     */
    private static LoginCallback pendingCallback;

    public interface LoginCallback {
        void onCodeReceived(String code);
    }

    private void initResultViews() {

        shareResponse = findViewById(R.id.share_response);
        shareBackButton = findViewById(R.id.share_back_confirm);

        shareBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every failure code gets the same failure text, user cancel gets the cancelled text and
        // success the success text; any other code leaves the view's text unchanged.
        switch (respErrCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                shareResponse.setText("分享失败！");
                break;
            case BaseResp.ErrCode.ERR_BAN:
                shareResponse.setText("分享失败！");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                shareResponse.setText("分享失败！");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                shareResponse.setText("分享失败！");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                shareResponse.setText("分享失败！");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                shareResponse.setText("分享取消！");
                break;
            case BaseResp.ErrCode.ERR_OK:
                shareResponse.setText("分享成功！");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        // initResultViews reads respErrCode, which onResp sets during handleIntent, so it must run
        // after that call.
        initResultViews();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("---onReq", "---");
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLog.log("resp", "" + resp.errCode);

        // Login responses are handled here and close the screen; they never set respErrCode.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // The code is handed over only on success with the state "elvonia_auth". Any other
            // code or state shows the failure toast instead.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && authResp.state.equals("elvonia_auth")) {
                // Without a registered callback the code is discarded, but the screen still closes
                // below.
                if (pendingCallback != null) {
                    pendingCallback.onCodeReceived(authResp.code);
                }
            } else {
                Toast.makeText(this, "授权失败，请重试", Toast.LENGTH_LONG).show();
            }

            DebugLog.log("resp", authResp.state);
            // Runs on success and failure alike; onCreate still goes on to initResultViews after
            // this returns.
            finish();
        } else {
            // Other responses only record the code; initResultViews turns it into text.
            respErrCode = resp.errCode;
        }
    }

    /**
     * Call before starting a WeChat login; the last call wins, and the reference is held
     * statically until replaced.
     */
    public static void setCallback(LoginCallback callback) {
        pendingCallback = callback;
    }
}

/*
 * Entry screen for WeChat payment results. Each intent, the first in onCreate and any later one in
 * onNewIntent, goes to the SDK's handleIntent, whose onResp callback turns a pay response's error
 * code into resultText; the screen then shows that text. A successful payment also sends a
 * broadcast with the action "wePaySuccess" so other parts of the app can react. The back button
 * and the system back key both just close the screen.
 */
package app.com.kk_doctor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.BaseActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    private IWXAPI wxApi;
    /**
     * Stays null until a pay response arrives.
     */
    private String resultText;
    private TextView resultView, backView;
    private int errCode = -10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        Log.e("---onCreate", wxApi.toString() + "---" + resultText);
        resultView = findViewById(R.id.wx_pay_result);
        backView = findViewById(R.id.wx_pay_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read only after handleIntent above, since that is where onResp fills resultText.
        resultView.setText(resultText);
        // Touches outside the window no longer close it, so only the back button or back key leave
        // the screen.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; the SDK then parses it and the
        // view is refreshed with any new text.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        resultView.setText(resultText);
    }

    @Override
    public void onReq(BaseReq baseReq) {}

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("---onResp", baseResp.errCode + "---" + baseResp.errStr + "---" + baseResp.getType());

        errCode = baseResp.errCode;

        // Only pay responses change the text; every response, pay or not, still updates errCode
        // above.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.e("---onResp1", "onPayFinish,errCode=" + baseResp.errCode + "---" + baseResp.getType());


            // Failure codes show the failure text with the numeric code after the colon; a code
            // not listed here leaves the previous text.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    resultText = "支付失败:" + baseResp.errCode;
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    resultText = "支付失败:" + baseResp.errCode;
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    resultText = "支付失败:" + baseResp.errCode;
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    resultText = "支付失败:" + baseResp.errCode;
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    resultText = "支付失败:" + baseResp.errCode;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resultText = "支付取消！";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    resultText = "支付成功！";
                    // The broadcast carries only its action name, so any receiver registered for
                    // "wePaySuccess" gets it with no payment data.
                    Intent intent = new Intent("wePaySuccess");
                    sendBroadcast(intent);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

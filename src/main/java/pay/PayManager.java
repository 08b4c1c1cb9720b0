package pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.example.lqqq.paylib.bean.WeChatPayResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import wechat.WeChatApi;

/**
 * Runs payments: Alipay for a signed order string, WeChat Pay for an order the server prepared.
 */
public class PayManager {

    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Pays the order through Alipay on a worker thread (the SDK call blocks). resultStatus "9000"
     * is a success; anything else fails with the memo (or the status when there is no memo).
     */
    public void pay(final Activity activity, final String orderInfo, final PayListeners.PayCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> rawResult = payTask.payV2(orderInfo, true);
                PayResult payResult = new PayResult(rawResult);
                if ("9000".equals(payResult.getResultStatus())) {
                    callback.onSuccess(payResult);
                } else {
                    callback.onFail(TextUtils.isEmpty(payResult.getMemo()) ? payResult.getResultStatus() : payResult.getMemo());
                }
            }
        }).start();
    }

    /**
     * Opens WeChat Pay for the order; WeChat reports the result to wxapi.WXPayEntryActivity.
     */
    public void weChatPay(Activity activity, WeChatPayResponse response) {
        PayReq req = new PayReq();
        req.appId = response.getAppid();
        req.partnerId = response.getPartnerid();
        req.prepayId = response.getPrepayid();
        req.packageValue = response.getPackageValue();
        req.nonceStr = response.getNoncestr();
        req.timeStamp = response.getTimestamp();
        req.sign = response.getSign();
        WeChatApi.getInstance().sendReq(activity, req);
    }
}

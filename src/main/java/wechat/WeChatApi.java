package wechat;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's one handle on the WeChat open SDK: registers the app and sends the sign-in request and
 * other requests (pay). WeChat answers through wxapi.WXEntryActivity / WXPayEntryActivity.
 */
public class WeChatApi {

    /** The app id the wxapi activities create their API with. */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /** WXEntryActivity only accepts an auth response carrying this state. */
    private static final String AUTH_STATE = "elvonia_auth";

    private static WeChatApi instance;

    private IWXAPI api;
    private Context appContext;

    public static synchronized WeChatApi getInstance() {
        if (instance == null) {
            instance = new WeChatApi();
        }
        return instance;
    }

    /**
     * Creates the SDK handle on the application context and registers the app id with WeChat. Runs
     * once per application (as DbManager.init); later calls return the same handle.
     */
    public synchronized IWXAPI registerApp(Context context) {
        if (api == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            api = WXAPIFactory.createWXAPI(appContext, APP_ID, true);
            api.registerApp(APP_ID);
        }
        return api;
    }

    /**
     * Asks WeChat to sign the user in; the auth code comes back to WXEntryActivity.
     */
    public void sendAuthRequest(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AUTH_STATE;
        registerApp(activity).sendReq(req);
    }

    /** Sends any other request (for example a PayReq); false when WeChat refused it. */
    public boolean sendReq(Context context, BaseReq req) {
        return registerApp(context).sendReq(req);
    }
}

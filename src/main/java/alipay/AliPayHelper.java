package alipay;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * Alipay sign-in through the Alipay SDK. authenticate blocks until the user has answered, so it must
 * run off the main thread.
 */
public class AliPayHelper {

    private static AliPayHelper instance;

    public static synchronized AliPayHelper getInstance() {
        if (instance == null) {
            instance = new AliPayHelper();
        }
        return instance;
    }

    /**
     * Runs the sign-in with the auth info string the server signed. The map holds "resultStatus"
     * ("9000" when approved), "result" and "memo".
     */
    public Map<String, String> authenticate(Activity activity, String authInfo) {
        AuthTask authTask = new AuthTask(activity);
        return authTask.authV2(authInfo, true);
    }

    /**
     * The auth_code of a sign-in result such as "success=true&result_code=200&auth_code=xxx";
     * null when there is none.
     */
    public String parseAuthCode(String result) {
        if (result == null) {
            return null;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("auth_code=")) {
                return pair.substring("auth_code=".length());
            }
        }
        return null;
    }
}

package push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.com.kk_doctor.R;
import app.util.DebugLog;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * The app's front to the Aliyun push service (CloudPushService): registers this device, binds the
 * signed-in account to it, unbinds it on sign-out, and gives the device id the server is told.
 */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private CloudPushService service() {
        return PushServiceFactory.getCloudPushService();
    }

    /**
     * Starts push once the user has agreed to the privacy terms: creates notification channel "1",
     * which PushService posts to, then registers this device.
     */
    public void register(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("1", context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PushServiceFactory.init(context);
        service().register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                DebugLog.log("push register success", response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                DebugLog.log("push register fail", errorCode + "---" + errorMessage);
            }
        });
    }

    public void bindAccount(String account, CommonCallback callback) {
        service().bindAccount(account, callback);
    }

    public void unbindAccount(CommonCallback callback) {
        service().unbindAccount(callback);
    }

    public String getDeviceId() {
        return service().getDeviceId();
    }
}

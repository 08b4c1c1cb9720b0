/*
 * Sends a result code for a received push message back through the push library. Each public
 * method fixes the code: reportClick 0 with isMinus forced true, reportWithFlag 1, reportDetail 2,
 * reportAction 3, reportDisplay 4, and reportAuto 5, 6 or 7 from the library's stored values. All
 * calls route through one lazily built instance. Its reportActivityResult sends only when both i9
 * checks pass, the message is non-null with type x6.SendMessage and a non-null g(), and isMinus is
 * true.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import app.log.PushLogger;

import com.xiaomi.mipush.sdk.d0_2;
import com.xiaomi.mipush.sdk.v_2;
import com.xiaomi.push.h7;
import com.xiaomi.push.i9;
import com.xiaomi.push.u7;
import com.xiaomi.push.x6;
import com.xiaomi.push.x7;

import java.util.HashMap;

public class PushMessageReporter {
    /**
     * volatile together with the double check in getInstance keeps concurrent first calls from
     * building two instances.
     */
    private static volatile PushMessageReporter instance;
    private final Context appContext;

    private PushMessageReporter(Context context) {
        // Holds the application context, so an Activity passed to the first call is not retained;
        // contexts passed on later calls are ignored.
        this.appContext = context.getApplicationContext();
    }

    private static PushMessageReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (PushMessageReporter.class) {
                if (instance == null) {
                    instance = new PushMessageReporter(context);
                }
            }
        }
        return instance;
    }

    public static void reportClick(Context context, u7 message) {
        getInstance(context).reportActivityResult(message, 0, true);
    }

    public static void reportWithFlag(Context context, u7 message, boolean isMinus) {
        getInstance(context).reportActivityResult(message, 1, isMinus);
    }

    /**
     * 上报打开 Activity 的结果码
     */
    private void reportActivityResult(u7 message, int result, boolean isMinus) {
        // When any condition fails, the call returns with nothing logged or sent.
        if (!i9.j(this.appContext) && i9.i() && message != null) {
            if (message.a_7 == x6.SendMessage && message.g() != null && isMinus) {
                PushLogger.log("click to start activity result:" + String.valueOf(result));
                x7 miniCmd = new x7(message.g().k(), false);
                miniCmd.x(h7.SDK_START_ACTIVITY.a);
                miniCmd.t(message.n());
                miniCmd.B(message.b);
                // The code travels as a decimal string under "result", so reportDetail sends "2".
                miniCmd.a_9 = new HashMap<String, String>();
                miniCmd.a_9.put("result", String.valueOf(result));
                v_2.h(this.appContext)
                        .C(miniCmd, x6.Notification, false, false, null, true, message.b, message.a_8, true, false);
            }

        }
    }

    public static void reportDetail(Context context, u7 message, boolean isMinus) {
        getInstance(context).reportActivityResult(message, 2, isMinus);
    }

    public static void reportAction(Context context, u7 message, boolean isMinus) {
        getInstance(context).reportActivityResult(message, 3, isMinus);
    }

    public static void reportDisplay(Context context, u7 message, boolean isMinus) {
        getInstance(context).reportActivityResult(message, 4, isMinus);
    }

    /**
     * 根据当前的状态自动选择结果码
     *
     * @param context
     * @param message
     * @param isMinus
     */
    public static void reportAuto(Context context, u7 message, boolean isMinus) {
        d0_2 cfg = d0_2.c(context);
        // If either value is empty, the code is 6; if both are set, the code is 7 when x() is true
        // and 5 when it is false.
        if (TextUtils.isEmpty(cfg.q()) || TextUtils.isEmpty(cfg.t())) {
            getInstance(context).reportActivityResult(message, 6, isMinus);
        } else {
            boolean allow = cfg.x();
            getInstance(context).reportActivityResult(message, allow ? 7 : 5, isMinus);
        }
    }
}

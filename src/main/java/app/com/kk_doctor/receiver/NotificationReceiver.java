package app.com.kk_doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.com.kk_doctor.activity.PushPopupActivity;
import app.com.kk_doctor.alicloudpush.bean.PushMessage;

import com.google.gson.Gson;

/**
 * Receives the tap on a notification that PushService posted: action "doctorImNo" for a chat push,
 * "doctorPush" for the others, with the PushMessage under EXTRA_PUSH_MESSAGE. It opens the pushed
 * target the way a vendor-channel tap does, by handing the message to PushPopupActivity as its
 * extras: the chat for drId/patientId, or the param page or the remind list.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final String EXTRA_PUSH_MESSAGE = "extra_push_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage message = intent.getParcelableExtra(EXTRA_PUSH_MESSAGE);
        Intent openIntent = new Intent(context, PushPopupActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.putExtra("type", message.getType());
        // param is the target page object; PushPopupActivity passes it on as a JSON string.
        if (message.getParam() != null) {
            openIntent.putExtra("param", new Gson().toJson(message.getParam()));
        }
        openIntent.putExtra("messageId", message.getMessageId());
        openIntent.putExtra("drId", message.getDrId());
        openIntent.putExtra("patientId", message.getPatientId());
        context.startActivity(openIntent);
    }
}

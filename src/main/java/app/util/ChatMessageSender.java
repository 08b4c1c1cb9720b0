package app.util;

import android.content.Intent;

import app.com.kk_doctor.MyApplication;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.lqqq.smacklib.bean.MessageBean;

public class ChatMessageSender {
    private static Gson gson = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping().create();

    /**
     * 发送聊天消息，结果通过 doctorResponse 广播通知
     * @param message
     */
    public static void sendMessage(final MessageBean message) {
        DebugLog.log("send",new Gson().toJson(message));
        // The bean goes out as JSON. Its status is set to 3 on error and 4 on success. The same
        // bean is then sent in an ordered "doctorResponse" broadcast under the extra "bean", which
        // only holders of the app's own signature permission receive.
        HttpUtil.getInstance().postJson("https://demo.clinic.example/mongoapi/v2/chatRecord/sendChatMsg", new Gson().toJson(message), new BaseHttpCallback() {
            @Override
            public void onError(String code, String error) {
                message.setStatus(3);
                Intent intent = new Intent("doctorResponse");
                intent.putExtra("bean",message);
                MyApplication.appContext.sendOrderedBroadcast(intent, AppFlags.RECEIVER_PERMISSION);
            }

            @Override
            public void onSuccess(String response) {
                message.setStatus(4);
                Intent intent = new Intent("doctorResponse");
                intent.putExtra("bean",message);
                MyApplication.appContext.sendOrderedBroadcast(intent, AppFlags.RECEIVER_PERMISSION);
            }
        });
    }
}

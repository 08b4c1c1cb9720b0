/*
 * Loads chat history and sends text, image and file messages for one conversation screen,
 * reporting every result to the ChatView as a string-keyed event. History requests post a JSON
 * query, stamp each returned message with status 4 and the login token, and pass the list on.
 * Image and file messages are saved through MessageDao, uploaded through HttpUtil, and then passed
 * to app.util.ChatMessageSender.sendMessage with their content swapped to the uploaded URL and
 * restored afterwards. Text messages and retries skip the upload and are sent directly with status
 * 2. The token is read once, when the object is built.
 */
package chat;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import db.MessageDao;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.com.kk_doctor.activity.BaseActivity;
import app.com.kk_doctor.activity.ConversationActivity;
import app.com.kk_doctor.activity.ImageSelectActivity;
import app.com.kk_doctor.bean.FileRequest;
import app.com.kk_doctor.bean.ImageSelectBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.bean.MessageList;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSender {

    /**
     * 聊天页面对外接口
     */
    public interface ChatView {
        /**
         * The payload type depends on the event: a message list for "addAll" and "addNew", a
         * single MessageBean for "addMessage", "uploadSuccess" and "uploadFail", a msg_id for
         * "lastMsgId", a uuid for "cancel", and an empty string otherwise.
         */
        void onEvent(String event, Object object);

        /**
         * The progress value is a percentage from 0 to 100, rounded to two decimals.
         */
        void onUploadProgress(MessageBean message, double progress);

    }

    private ChatView view;
    private BaseActivity activity;
    private PreferenceHelper prefs;
    /**
     * Read only in the constructor, so a token stored after this object exists is not picked up.
     */
    private String token;
    private Gson gson;

    public ChatMessageSender(ConversationActivity activity, ChatView view) {
        this.activity = activity;
        this.view = view;
        prefs = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        // The same instance parses server responses and formats the debug log of outgoing text
        // messages.
        gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    }

    /**
     * Uses the number of already-fetched messages as the server offset. Only entries whose sender
     * is one of the two accounts and whose status is 4 are counted. For example, 20 fetched
     * messages plus 2 just sent with status 2 give skip = 20, so the next page starts after the
     * 20. The pageIndex argument is not used.
     */
    public void fetchHistory(int pageIndex, int datePageSize, String username, String targetAccount, List<MessageBean> messageBeanList) {
        int skip = 0;
        for (int a = 0; a < messageBeanList.size(); a++) {
            if (messageBeanList.get(a).getSender_id().equals(username) || messageBeanList.get(a).getSender_id().equals(targetAccount)) {
                if (messageBeanList.get(a).getStatus() == 4) {
                    skip += 1;
                }
            }
        }
        fetchChatRecords(username, targetAccount, skip, datePageSize);
    }

    /**
     * If a put fails, the exception is only printed and the request still goes out with whatever
     * fields were added.
     */
    public void fetchChatRecords(String sender_id, String receiver_id, int skip, int pageSize) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("sender_id", sender_id);
            msg.put("receiver_id", receiver_id);
            msg.put("skip", skip);
            msg.put("page_size", pageSize);
            System.out.println("*****************msg:" + msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DebugLog.log("getchat", skip + "---" + pageSize);

        HttpUtil.getInstance().postJson("https://chat.example/mongoapi/chatRecord/getChatMessage", msg.toString(), new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onSuccessOnUi(String json) {
                // Status 4 is what fetchHistory counts, so stamping it here lets the next call
                // skip past these records.
                MessageList messages = gson.fromJson(json, MessageList.class);
                List<MessageBean> messageBeenList = messages.getData();
                for (int i = 0; i < messageBeenList.size(); i++) {
                    messageBeenList.get(i).setStatus(4);
                    messageBeenList.get(i).setToken(token);
                }
                view.onEvent("addAll", messageBeenList);

                // An offset of 0 means the first page, so the view scrolls to the bottom. It also
                // gets the msg_id of the last record in the order the server returned them.
                if (skip == 0) {
                    view.onEvent("scrollToLast", "");
                    if (messageBeenList.size() > 0) {
                        view.onEvent("lastMsgId", messageBeenList.get(messageBeenList.size() - 1).getMsg_id());
                    }


                }

            }

            @Override
            public void onError(String error, String message) {

            }
        });
    }


    /**
     * Unlike fetchChatRecords, the request is sent inside the try, so a JSONException means no
     * request is made. Results arrive as "addNew", and "lastMsgId" is sent for any non-empty
     * reply.
     */
    public void fetchMessageById(String messageId, String sender_id, String receiver_id) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("msg_id", messageId);
            msg.put("sender_id", sender_id);
            msg.put("receiver_id", receiver_id);
            DebugLog.log("findMessageByMsgId", msg.toString());

            HttpUtil.getInstance().postJson("https://chat.example/mongoapi/chatRecord/findMessageByMsgId", msg.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onSuccessOnUi(String json) {
                    super.onSuccessOnUi(json);

                    MessageList messages = gson.fromJson(json, MessageList.class);
                    List<MessageBean> messageBeenList = messages.getData();
                    for (int i = 0; i < messageBeenList.size(); i++) {
                        messageBeenList.get(i).setStatus(4);
                        messageBeenList.get(i).setToken(token);
                    }
                    view.onEvent("addNew", messageBeenList);
                    if (messageBeenList.size() > 0) {
                        view.onEvent("lastMsgId", messageBeenList.get(messageBeenList.size() - 1).getMsg_id());
                    }
                }

                @Override
                public void onError(String error, String message) {

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the message to status 0 and saves it before the upload starts. The upload is always
     * requested with false as the second flag, unlike sendImageMessage, which passes the caller's
     * choice.
     */
    public void resendImageMessage(final MessageBean message) {
        message.setStatus(0);
        message.setToken(token);
        view.onEvent("refresh", "");
        MessageDao.save(message);
        HttpUtil.getInstance().uploadImageAdaptive(message.getMsg_content().getContent(), false, new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onSuccessOnUi(String json) {
                super.onSuccessOnUi(json);
                FileRequest fileRequest = gson.fromJson(json, FileRequest.class);
                view.onEvent("uploadSuccess", message);
                // The local path is kept so it can be put back once sendMessage returns. The bean
                // therefore still points at the local file, while the thumbnail URL set below
                // stays in place.
                String content = message.getMsg_content().getContent();
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                message.getMsg_content().setImgAbbUrl(fileRequest.getData().getImgAbbUrl());
                app.util.ChatMessageSender.sendMessage(message);
                message.getMsg_content().setContent(content);
            }


            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                // Example: 1536 of 4096 bytes gives 37.5, which is reported as 37.50.
                double pro = new BigDecimal(100 * (double) currentBytes / totalBytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                view.onUploadProgress(message, pro);
            }

            @Override
            public void onError(String error, String message) {

            }

            // The parameter is named errorMessage so that message below still refers to the outer
            // MessageBean. In onError, the parameter named message hides it.
            @Override
            public void onErrorOnUi(String error, String errorMessage) {
                super.onErrorOnUi(error, errorMessage);
                view.onEvent("uploadFail", message);
            }
        });

    }

    /**
     * Does the same as resendImageMessage but uses the plain file upload. It reports no progress,
     * replaces only the content, and saves before the token is set.
     */
    public void resendFileMessage(final MessageBean message) {
        message.setStatus(0);
        MessageDao.save(message);
        message.setToken(token);
        view.onEvent("refresh", "");
        File file = new File(message.getMsg_content().getContent());
        HttpUtil.getInstance().uploadFileByPath(file.getPath(), new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onSuccessOnUi(String json) {
                super.onSuccessOnUi(json);
                // This local Gson has the same settings as the field and hides it inside this
                // method.
                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                FileRequest fileRequest = gson.fromJson(json, FileRequest.class);
                view.onEvent("uploadSuccess", message);
                String content = message.getMsg_content().getContent();
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                app.util.ChatMessageSender.sendMessage(message);
                message.getMsg_content().setContent(content);
            }


            @Override
            public void onError(String error, String message) {

            }

            @Override
            public void onErrorOnUi(String error, String errorMessage) {
                super.onErrorOnUi(error, errorMessage);
                view.onEvent("uploadFail", message);
            }
        });
    }


    /**
     * 重新发送消息
     */
    public void retryMessage(final MessageBean message) {
        // Sends the bean again as it is, with no upload step. Status 2 is the same status that
        // sendTextMessage gives new text messages.
        message.setStatus(2);
        view.onEvent("refresh", "");
        MessageDao.save(message);
        app.util.ChatMessageSender.sendMessage(message);
    }

    /**
     * Does exactly what retryMessage does.
     */
    public void retryPendingMessage(MessageBean msg) {
        msg.setStatus(2);
        view.onEvent("refresh", "");
        MessageDao.save(msg);
        app.util.ChatMessageSender.sendMessage(msg);
    }

    public void openImagePicker(String targetAccount) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("targetAccount", targetAccount);
        // Request code 1 identifies this picker when the activity receives its result.
        activity.startActivityForResult(intent, 1);
    }


    public void sendImageMessage(String username, String targetAccount, ImageSelectBean image, boolean sendOriginImage) {
        // The username argument goes into the created message, while the bean's token field takes
        // the stored login token.
        MessageBean message = MessageDao.createImageMessage(username, targetAccount, image.getUrl(), 0);
        message.setToken(this.token);
        MessageDao.save(message);
        view.onEvent("addMessage", message);
        // The message was created with status 0 and is shown before the upload starts.
        // sendOriginImage is passed straight to the uploader.
        HttpUtil.getInstance().uploadImageAdaptive(image.getUrl(), sendOriginImage, new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onSuccessOnUi(String json) {
                super.onSuccessOnUi(json);
                FileRequest fileRequest = gson.fromJson(json, FileRequest.class);
                String content = message.getMsg_content().getContent();
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                message.getMsg_content().setImgAbbUrl(fileRequest.getData().getImgAbbUrl());
                // Here the remote URLs are set before "uploadSuccess" fires. In the resend and
                // file paths the event fires first.
                view.onEvent("uploadSuccess", message);
                app.util.ChatMessageSender.sendMessage(message);
                message.getMsg_content().setContent(content);
            }

            @Override
            public void onError(String error, String message) {

            }

            @Override
            public void onErrorOnUi(String error, String errorMessage) {
                super.onErrorOnUi(error, errorMessage);
                view.onEvent("uploadFail", message);
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                double pro = new BigDecimal(100 * (double) currentBytes / totalBytes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                view.onUploadProgress(message, pro);
            }
        });

    }

    public void sendTextMessage(String username, String targetAccount, EditText sendText) {
        // Empty or whitespace-only input is ignored. Otherwise the text is trimmed and the field
        // is cleared before the message is saved and sent.
        if (sendText.getText() != null && !sendText.getText().toString().trim().equals("")) {
            MessageBean message = MessageDao.createTextMessage(username, targetAccount, sendText.getText().toString().trim(), 2);
            sendText.setText("");
            MessageDao.save(message);
            message.setToken(this.token);
            view.onEvent("addMessage", message);
            DebugLog.log("message", gson.toJson(message));
            app.util.ChatMessageSender.sendMessage(message);
        }
    }


    public void sendFileMessage(String username, String targetAccount, File file, int duration) {
        // The duration goes into the created message. Status 0 marks the message as awaiting
        // upload, as with images.
        MessageBean message = MessageDao.createFileMessage(username, targetAccount, file.getPath(), duration, 0);
        message.setToken(this.token);
        MessageDao.save(message);

        view.onEvent("addMessage", message);
        HttpUtil.getInstance().uploadFileByPath(file.getPath(), new BaseHttpCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onSuccessOnUi(String json) {
                super.onSuccessOnUi(json);
                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                FileRequest fileRequest = gson.fromJson(json, FileRequest.class);
                view.onEvent("uploadSuccess", message);
                String content = message.getMsg_content().getContent();
                message.getMsg_content().setContent(fileRequest.getData().getImageUrl());
                app.util.ChatMessageSender.sendMessage(message);
                message.getMsg_content().setContent(content);
            }


            @Override
            public void onError(String error, String message) {

            }

            @Override
            public void onErrorOnUi(String error, String errorMessage) {
                super.onErrorOnUi(error, errorMessage);
                view.onEvent("uploadFail", message);
            }
        });
    }

    public void cancelUpload(String uuid) {
        // Only notifies the view. No upload is stopped here.
        view.onEvent("cancel", uuid);
    }

    public void loadChatPage(int chatItemIndex, int datePageSize, String username, String targetAccount) {
        // Passes chatItemIndex straight through as the offset, without the status-4 count that
        // fetchHistory does.
        fetchChatRecords(username, targetAccount, chatItemIndex, datePageSize);
    }
}

package db;

import com.elvonia.lqqq.smacklib.bean.Message;
import com.elvonia.lqqq.smacklib.bean.MessageBean;
import com.elvonia.lqqq.smacklib.db.DbManager;

import java.util.UUID;

/**
 * Builds the chat messages the patient sends and stores them through the greenDAO MessageBeanDao
 * of the app's database. Status: 0 uploading, 1 upload failed, 2 sending, 3 send failed, 4 sent.
 */
public class MessageDao {

    /**
     * Inserts the message, or replaces its row when it was stored before (its _id is set).
     */
    public static void save(MessageBean message) {
        DbManager.getInstance().getMessageBeanDao().insertOrReplace(message);
    }

    public static MessageBean createTextMessage(String sender, String receiver, String text, int status) {
        return createMessage(sender, receiver, "text", new Message(text), status);
    }

    /**
     * The local path is both the content, until the upload gives its URL, and the local copy.
     */
    public static MessageBean createImageMessage(String sender, String receiver, String localPath, int status) {
        MessageBean message = createMessage(sender, receiver, "image", new Message(localPath), status);
        message.setMsg_content_local(localPath);
        return message;
    }

    /**
     * A recorded voice clip at path, duration seconds long.
     */
    public static MessageBean createFileMessage(String sender, String receiver, String path, int duration, int status) {
        Message content = new Message(path);
        content.setDuration(duration);
        MessageBean message = createMessage(sender, receiver, "voice", content, status);
        message.setMsg_content_local(path);
        return message;
    }

    private static MessageBean createMessage(String sender, String receiver, String type, Message content, int status) {
        MessageBean message = new MessageBean();
        message.setMsg_id(UUID.randomUUID().toString());
        message.setSender_id(sender);
        message.setReceiver_id(receiver);
        message.setMsg_type(type);
        message.setMsg_content(content);
        message.setSend_timestamp(System.currentTimeMillis());
        message.setStatus(status);
        return message;
    }
}

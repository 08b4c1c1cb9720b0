package util;

import com.elvonia.lqqq.smacklib.bean.MessageBean;

import db.MessageDao;

/**
 * Keeps a changed chat message (e.g. one turned into "remove") in the message store.
 */
public class MessageStore {

    public static void update(MessageBean message) {
        MessageDao.save(message);
    }
}

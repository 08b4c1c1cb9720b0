package com.elvonia.lqqq.smacklib.bean;

import java.util.List;

/**
 * Reply of the chat record queries (getChatMessage, findMessageByMsgId): the messages in data.
 */
public class MessageList {
    private List<MessageBean> data;

    public List<MessageBean> getData() {
        return data;
    }

    public void setData(List<MessageBean> data) {
        this.data = data;
    }
}

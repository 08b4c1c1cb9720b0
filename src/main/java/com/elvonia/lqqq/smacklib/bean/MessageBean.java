/*
 * Holds one message as mutable fields and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel in a fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order to rebuild an equal
 * object. The ten-argument constructor fills only some of the fields, leaving token, sender_name,
 * msg_content and loadingProgress at their defaults until their setters run. The getters and
 * setters add no checks.
 */
package com.elvonia.lqqq.smacklib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageBean implements Parcelable {
    private String token;//消息类型标示，header，questionnarie等
    private String msg_type;//消息类型：reminder，report，chat
    private String receiptType;//expired，received
    private int question_status;//发的report状态，1代表已有，0代表没有
    private String msg_content_local;//报告地址
    private String msg_id;//消息id号
    private String sender_id;//谁发的
    private String receiver_id;//发给谁
    private String sender_name;//发送消息的名字
    private long send_timestamp;//消息时间
    private Message msg_content;//开始判断发多少种类型的消息了，header是复杂的json包
    private int status;
    private double loadingProgress;
    private Long _id;
    /**
     * Leaves every field at its Java default: null for references and 0 for the numbers.
     */
    public MessageBean() {

    }

    /**
     * The stored columns, in MessageBeanDao's column order (readEntity builds a row with it).
     */
    public MessageBean(Long _id, String msg_type, String receiptType, int question_status, String msg_content_local,
                       String msg_id, String sender_id, String receiver_id, long send_timestamp, int status) {
        this._id = _id;
        this.msg_type = msg_type;
        this.receiptType = receiptType;
        this.question_status = question_status;
        this.msg_content_local = msg_content_local;
        this.msg_id = msg_id;
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.send_timestamp = send_timestamp;
        this.status = status;
    }

    // --state value--
    public static class State {

    }

    @Override
    public int describeContents() {
        // Returns 0, reporting no special contents such as file descriptors for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used rather than writeLong because _id may be null; writeValue tags the
        // value with its type, so readValue can return either null or a Long. The write order
        // below is a contract: the Parcel constructor reads the same fields in the same sequence,
        // and adding, removing or reordering a line on only one side shifts every later read onto
        // the wrong bytes.
        dest.writeValue(this._id);
        dest.writeString(this.token);
        dest.writeString(this.msg_type);
        dest.writeString(this.receiptType);
        dest.writeInt(this.question_status);
        // Nests msg_content as a Parcelable and passes flags through; a null msg_content is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.msg_content, flags);
        dest.writeString(this.msg_content_local);
        dest.writeString(this.msg_id);
        dest.writeString(this.sender_id);
        dest.writeString(this.receiver_id);
        dest.writeLong(this.send_timestamp);
        dest.writeString(this.sender_name);
        dest.writeInt(this.status);
        dest.writeDouble(this.loadingProgress);
    }

    protected MessageBean(Parcel in) {
        // The cast is needed because readValue returns Object; the Long class loader is passed so
        // readValue can resolve the value's type.
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.token = in.readString();
        this.msg_type = in.readString();
        this.receiptType = in.readString();
        this.question_status = in.readInt();
        // Passes Message's class loader so the nested object's class can be found when it is
        // rebuilt from the parcel.
        this.msg_content = in.readParcelable(Message.class.getClassLoader());
        this.msg_content_local = in.readString();
        this.msg_id = in.readString();
        this.sender_id = in.readString();
        this.receiver_id = in.readString();
        this.send_timestamp = in.readLong();
        this.sender_name = in.readString();
        this.status = in.readInt();
        this.loadingProgress = in.readDouble();
    }

    /**
     * Parcelable requires this public static CREATOR field; Android calls createFromParcel to
     * rebuild a MessageBean from a Parcel and newArray to size arrays of them.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel source) {
            return new MessageBean(source);
        }

        @Override
        public MessageBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; it does not build
            // any instances.
            return new MessageBean[size];
        }
    };

    public double getLoadingProgress() {
        return loadingProgress;
    }

    public Message getMsg_content() {
        return msg_content;
    }

    public String getMsg_content_local() {
        return msg_content_local;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public int getQuestion_status() {
        return question_status;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public long getSend_timestamp() {
        return send_timestamp;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public Long get_id() {
        return _id;
    }

    public void setLoadingProgress(double loadingProgress) {
        this.loadingProgress = loadingProgress;
    }

    public void setMsg_content(Message msg_content) {
        this.msg_content = msg_content;
    }

    public void setMsg_content_local(String msg_content_local) {
        this.msg_content_local = msg_content_local;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public void setQuestion_status(int question_status) {
        this.question_status = question_status;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setSend_timestamp(long send_timestamp) {
        this.send_timestamp = send_timestamp;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}

package com.elvonia.lqqq.smacklib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content of one chat message (MessageBean.msg_content): the text or file path/URL, the thumbnail
 * URL of an image, the length of a voice clip in seconds, and the title, description and template
 * ids of a questionnaire. writeToParcel and the Parcel constructor keep the same order.
 */
public class Message implements Parcelable {
    private String content;//文本内容，或图片、语音的地址
    private String imgAbbUrl;//图片缩略图地址
    private int duration;//语音时长（秒）
    private String title;//问卷标题
    private String desc;//问卷描述
    private String template_id;//问卷模板id
    private String template_rela_id;//问卷关联id

    public Message() {

    }

    public Message(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.imgAbbUrl);
        dest.writeInt(this.duration);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.template_id);
        dest.writeString(this.template_rela_id);
    }

    protected Message(Parcel in) {
        this.content = in.readString();
        this.imgAbbUrl = in.readString();
        this.duration = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.template_id = in.readString();
        this.template_rela_id = in.readString();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgAbbUrl() {
        return imgAbbUrl;
    }

    public void setImgAbbUrl(String imgAbbUrl) {
        this.imgAbbUrl = imgAbbUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getTemplate_rela_id() {
        return template_rela_id;
    }
}

/*
 * Holds the three parts of a pass-through push body; ext is parsed into a nested PushMessage
 * rather than kept as text.
 */
package app.com.kk_doctor.alicloudpush.bean;

/**
 * 阿里推送透传消息体: the "body" of a pass-through push, {title, content, ext}.
 */
public class PushMessageBody {
    private String title;
    private String content;
    /**
     * The nested message carried alongside the shown title and content.
     */
    private PushMessage ext;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public PushMessage getExt() {
        return ext;
    }

    public void setExt(PushMessage ext) {
        this.ext = ext;
    }
}

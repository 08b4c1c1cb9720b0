/*
 * Sends the activity's share message to a QqShare client, with one method for each kind of
 * content. The message is read from the activity once in the constructor and reused by every share
 * call.
 */
package share.dispatch;

import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.view.ShareBaseActivity;

import java.util.ArrayList;

import app.share.QqShare;

public class QqShareDispatcher {
    private ShareBaseActivity activity;
    private QqShare client;
    private ShareMessage message;

    public QqShareDispatcher(ShareBaseActivity shareBaseActivity) {
        this.activity = shareBaseActivity;
        this.client = new QqShare(shareBaseActivity);
        this.message = shareBaseActivity.getShareMessage();
    }

    public void shareMusic() {
        // The voice URL comes after the page and image URLs, so all five message fields reach the
        // audio share.
        this.client.shareAudio(this.message.getTitle(), this.message.getDescription(), this.message.getWebPageUrl(), this.message.getImageUrl(), this.message.getVoiceUrl());
    }

    public void shareWebPage() {
        this.client.shareWebpage(this.message.getTitle(), this.message.getDescription(), this.message.getWebPageUrl(), this.message.getImageUrl());
    }

    public void shareImages() {
        // The cast needs getImageUrls to return an actual ArrayList instance; any other List type
        // throws ClassCastException here.
        this.client.shareImageList(this.message.getTitle(), this.message.getDescription(), this.message.getWebPageUrl(), (ArrayList) this.message.getImageUrls());
    }

    public void shareImage() {
        // Only the title, description and single image URL are forwarded.
        this.client.shareAppInfo(this.message.getTitle(), this.message.getDescription(), this.message.getImageUrl());
    }

    public void shareLocalImage() {
        this.client.shareLocalImage(this.message.getImagePath());
    }
}

/*
 * Sends the activity's share message to a WeChatShare client, choosing the method by the message's
 * type string. The constructor reads the message once. share() sets the target scene, then calls
 * at most one helper, and only when that type's payload field is non-null. The public helpers can
 * also be called directly, which skips that null check.
 */
package share.dispatch;

import android.util.Log;

import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.view.ShareBaseActivity;

import app.share.WeChatShare;

public class ShareTypeRouter {
    private ShareBaseActivity activity;
    private WeChatShare client;
    private ShareMessage message;

    public ShareTypeRouter(ShareBaseActivity shareBaseActivity) {
        this.activity = shareBaseActivity;
        this.message = shareBaseActivity.getShareMessage();
        this.client = new WeChatShare(shareBaseActivity);
    }

    // Sends the message through the share method matching its type, if the matching payload is present.
    public void share() {
        // The scene is set before any send so that whichever helper runs uses the message's scene.
        this.client.setScene(this.message.getScene());
        // This logs the type and scene joined with no separator, at error level.
        Log.e("---share", this.message.getType() + this.message.getScene());
        String type = this.message.getType();
        // A switch on a String throws NullPointerException if getType() returns null. An
        // unrecognised type goes to default, and a null payload on a matching type is skipped, so
        // in both cases nothing is sent and no error is raised.
        switch (type) {
            case "imageByte":
                if (this.message.getImageData() != null) {
                    shareImageData();
                }
                break;
            case "imagePath":
                if (this.message.getImagePath() != null) {
                    shareImagePath();
                }
                break;
            case "imageUrl":
                if (this.message.getImageUrl() != null) {
                    shareImageUrl();
                }
                break;
            case "url":
                if (this.message.getWebPageUrl() != null) {
                    shareWebPage();
                }
                break;
            case "text":
                if (this.message.getContent() != null) {
                    shareText();
                }
                break;
            case "video":
                if (this.message.getVideoUrl() != null) {
                    shareVideo();
                }
                break;
            case "voice":
                if (this.message.getVoiceUrl() != null) {
                    shareVoice();
                }
                break;
            case "imageBitmap":
                if (this.message.getBitmap() != null) {
                    shareBitmap();
                }
                break;
            default:
                break;
        }
    }

    public void shareBitmap() {
        this.client.shareBitmap(this.message.getBitmap());
    }

    public void shareImageData() {
        this.client.shareImageBytes(this.message.getImageData());
    }

    public void shareImagePath() {
        this.client.shareImageFile(this.message.getImagePath());
    }

    public void shareImageUrl() {
        this.client.shareImageUrl(this.message.getImageUrl());
    }

    public void shareVoice() {
        // A "voice" message goes through shareMusic and pairs the voice URL with the title and
        // description.
        this.client.shareMusic(this.message.getTitle(), this.message.getDescription(), this.message.getVoiceUrl());
    }

    public void shareText() {
        this.client.shareText(this.message.getContent());
    }

    public void shareVideo() {
        this.client.shareVideo(this.message.getTitle(), this.message.getDescription(), this.message.getVideoUrl());
    }

    public void shareWebPage() {
        // Only the title, description and page URL are passed here; no image URL is sent with the
        // web page.
        this.client.shareWebpage(this.message.getTitle(), this.message.getDescription(), this.message.getWebPageUrl());
    }
}

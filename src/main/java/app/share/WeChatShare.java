/*
 * Sends content through the WeChat open SDK handle obtained in the constructor. Each public share
 * method builds the matching media object and wraps it in a WXMediaMessage, adding a title and
 * description where it has them. It then passes the message to send, which tags the request with a
 * transaction and the current scene. Image shares also attach a thumbnail, and shareImageUrl
 * downloads with OkHttp first and shares from the callback thread. scene is read at send time, so
 * setScene must be called before the share it should apply to.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;

import app.net.HttpClientProvider;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import wechat.WeChatApi;

/**
 * Shares to WeChat through the WeChat open SDK: each share wraps its payload in a WXMediaMessage and
 * sends a SendMessageToWX.Req to the scene set by setScene (0 friend, 1 moments, 2 favourites).
 * The SDK handle and app id are WeChatApi's; WeChat answers in wxapi.WXEntryActivity.
 */
public class WeChatShare {
    private static final int THUMB_SIZE = 150;

    private IWXAPI api;
    /**
     * Defaults to the chat session scene until setScene changes it.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;

    public WeChatShare(Context context) {
        // The context is used only for registerApp; the returned handle is kept and used by every
        // send.
        api = WeChatApi.getInstance().registerApp(context);
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void shareText(String text) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send("text", msg);
    }

    public void shareWebpage(String title, String description, String url) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        send("webpage", msg);
    }

    public void shareMusic(String title, String description, String url) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;
        WXMediaMessage msg = new WXMediaMessage(music);
        msg.title = title;
        msg.description = description;
        send("music", msg);
    }

    public void shareVideo(String title, String description, String url) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        send("video", msg);
    }

    public void shareBitmap(Bitmap bitmap) {
        shareImage(new WXImageObject(bitmap), bitmap);
    }

    public void shareImageBytes(byte[] imageData) {
        // The thumbnail comes from decoding the same bytes; if they are not a decodable image, the
        // bitmap is null and the message goes out without a thumbnail.
        shareImage(new WXImageObject(imageData), BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
    }

    public void shareImageFile(String path) {
        // A file that cannot be decoded is skipped without any message to the user, and nothing is
        // sent.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            shareBitmap(bitmap);
        }
    }

    /**
     * Downloads the image, then shares its bytes.
     */
    public void shareImageUrl(String url) {
        Request request = new Request.Builder().url(url).build();
        // The call is asynchronous; on failure only the stack trace is printed and nothing is
        // shared.
        HttpClientProvider.getInstance().buildClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // Runs on OkHttp's callback thread, not the main thread; bytes() reads the
                    // whole body into memory before the share.
                    shareImageBytes(response.body().bytes());
                }
                // Closes the response both after a share and when the reply is unsuccessful or has
                // no body.
                response.close();
            }
        });
    }

    private void shareImage(WXImageObject image, Bitmap bitmap) {
        WXMediaMessage msg = new WXMediaMessage(image);
        if (bitmap != null) {
            // The thumbnail is forced to 150x150, so non-square images are stretched or squeezed.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
        send("img", msg);
    }

    private void send(String type, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type label followed by the current time in milliseconds, so two
        // shares of one type in the same millisecond would carry the same value.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}

/*
 * Carries a share request between screens as a Parcelable. writeToParcel and the Parcel
 * constructor move all thirteen fields in one fixed order, and the getters and setters fill and
 * read them on each side. Besides the int scene, any field can be left null, and it arrives as
 * null on the other side.
 */
package com.jalrodor.lqqq.share.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What to share and where: the type ("url", "text", "imageByte", "imagePath", "imageUrl",
 * "imageBitmap", "video", "voice") picks which of the payload fields is sent; scene is the WeChat
 * target (0 friend, 1 moments, 2 favourites).
 */
public class ShareMessage implements Parcelable {
    /**
     * Android finds this by the field name CREATOR and rebuilds instances through the protected
     * Parcel constructor, so it must stay public static final.
     */
    public static final Parcelable.Creator<ShareMessage> CREATOR = new Parcelable.Creator<ShareMessage>() {
        @Override
        public ShareMessage createFromParcel(Parcel source) {
            return new ShareMessage(source);
        }

        @Override
        public ShareMessage[] newArray(int size) {
            return new ShareMessage[size];
        }
    };

    private int scene;
    private String type;
    private String title;
    private String description;
    private String webPageUrl;
    private String content;
    /**
     * These raw bytes, like bitmap, travel inside the parcel itself. A large image makes the
     * Intent or Bundle that carries it large and can reach the binder transaction size limit.
     */
    private byte[] imageData;
    private String imagePath;
    private String imageUrl;
    private List<String> imageUrls;
    private String videoUrl;
    private String voiceUrl;
    private Bitmap bitmap;

    public ShareMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scene);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.webPageUrl);
        dest.writeString(this.content);
        // writeByteArray writes the length first, -1 for null, so createByteArray returns either
        // null or a new array of the same length.
        dest.writeByteArray(this.imageData);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageUrl);
        // A null list is written as -1 and read back as null, not as an empty list.
        dest.writeStringList(this.imageUrls);
        dest.writeString(this.videoUrl);
        dest.writeString(this.voiceUrl);
        // The Bitmap's class name is written before its data so that readParcelable can find
        // Bitmap.CREATOR; a null bitmap reads back as null.
        dest.writeParcelable(this.bitmap, flags);
    }

    protected ShareMessage(Parcel in) {
        this.scene = in.readInt();
        this.type = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.webPageUrl = in.readString();
        this.content = in.readString();
        this.imageData = in.createByteArray();
        this.imagePath = in.readString();
        this.imageUrl = in.readString();
        this.imageUrls = in.createStringArrayList();
        this.videoUrl = in.readString();
        this.voiceUrl = in.readString();
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

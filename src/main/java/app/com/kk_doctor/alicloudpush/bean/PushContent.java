/*
 * Holds two push strings, jobKey and taskId, as a Parcelable so they can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor must keep the same field order.
 */
package app.com.kk_doctor.alicloudpush.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息 内容
 */

public class PushContent implements Parcelable {

    public static final Parcelable.Creator<PushContent> CREATOR = new Parcelable.Creator<PushContent>() {
        @Override
        public PushContent createFromParcel(Parcel source) {
            return new PushContent(source);
        }

        @Override
        public PushContent[] newArray(int size) {
            return new PushContent[size];
        }
    };

    private String jobKey;
    private String taskId;

    public PushContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is jobKey, then taskId; the Parcel constructor reads them in the same order.
        dest.writeString(this.jobKey);
        dest.writeString(this.taskId);
    }

    protected PushContent(Parcel in) {
        this.jobKey = in.readString();
        this.taskId = in.readString();
    }

    public String getJobKey() {
        return jobKey;
    }

    public void setJobKey(String jobKey) {
        this.jobKey = jobKey;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * This pair reads and writes the same field as getJobKey and setJobKey.
     */
    public String getjobKey() {
        return jobKey;
    }

    public void setjobKey(String jobKey) {
        this.jobKey = jobKey;
    }
}

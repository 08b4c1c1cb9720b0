package app.util;

import android.os.Environment;

/**
 * App-wide flags and folders: the push flag that push code sets and the login reads, the
 * permission that keeps the app's broadcasts inside it, and the external folders for downloads,
 * images and voice recordings.
 */
public class AppFlags {

    /**
     * Set when the app is opened from a push notification; the next login forwards the push extras
     * to the home screen and clears it.
     */
    public static boolean pendingPush = false;

    /** Public folder the update apk is downloaded into (see UpdateHelper.downloadApk). */
    public static final String downloadDir = Environment.getExternalStoragePublicDirectory("kkdoctor").getPath();

    /** Folder for photos taken with the camera and images saved from the app. */
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/kkdoctor/image";

    /** Same folder as IMAGE_DIR, under the name the upload dialog uses. */
    public static final String imageDir = IMAGE_DIR;

    /**
     * Signature permission that only this app holds (see the manifest): receivers registered with
     * it below Android 13, and broadcasts sent with it, reach no other app.
     */
    public static final String RECEIVER_PERMISSION = "app.com.kk_doctor.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /** Folder for recorded voice messages. */
    public static final String AUDIO_DIR = Environment.getExternalStorageDirectory().getPath() + "/kkdoctor/audio";
}

/*
 * Supports in-app updates by comparing a server version name with the installed one, queuing the
 * new package file with the system DownloadManager and formatting a count for badge text.
 * isNewerVersion reads the installed name through getVersionName and compares the two names part
 * by part through parseVersionNumber. downloadApk stores the DownloadManager id with
 * PreferenceUtils after enqueuing.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import app.com.kk_doctor.MyApplication;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class UpdateHelper {
    /**
     * Compares dot-separated parts from left to right and stops at the first difference. 1.10.0
     * against 1.9.3 gives true because 10 > 9, and equal names give false.
     */
    public static boolean isNewerVersion(Context context,String newVersionName) {
        String[] newVersionParts = newVersionName.split("\\.");
        String[] currentVersionParts = getVersionName(context).split("\\.");
        
        // Versions with a different number of parts are not compared
        if (newVersionParts.length != currentVersionParts.length) {
            return false;
        }
        
        for (int i = 0; i < newVersionParts.length; i++) {
            int newNum = parseVersionNumber(newVersionParts[i]);
            int currentNum = parseVersionNumber(currentVersionParts[i]);
            
            if (newNum > currentNum) {
                return true;
            } else if (newNum < currentNum) {
                return false;
            }
            // If equal, continue to next part
        }
        
        // All parts are equal
        return false;
    }
    private static int parseVersionNumber(String versionPart) {
        // Takes the first run of digits in the part; a part without digits counts as 0
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(versionPart);
        // For example, 3rc2 reads as 3 and beta as 0.
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(
                context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
    public static void downloadApk(Context context,String url) {
        DownloadManager downloadManager = (DownloadManager)context
            .getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is queued when the URL fails both checks, and the call then returns without any
        // signal.
        if (Patterns.WEB_URL.matcher(url).matches()
            || URLUtil.isValidUrl(url)) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.allowScanningByMediaScanner();
            // 在系统下载列表中显示
            request.setVisibleInDownloadsUi(true);
            // 下载中和下载完成后都显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The package-archive MIME type marks the finished file as an installable Android
            // package.
            request.setMimeType("application/vnd.android.package-archive");
            File file = new File(AppFlags.downloadDir, "kkdoctor.apk");
            if (file.exists()) {
                file.delete();
            }
            request.setDestinationInExternalPublicDir("kkdoctor", "kkdoctor.apk");
            // enqueue returns at once with the download's id while the system service carries out
            // the transfer.
            long reference = downloadManager.enqueue(request);
            PreferenceUtils.putObject(MyApplication.appContext,"refernece",reference); // 保存下载任务 id
        }
    }

    /**
     * Values of 100 or more become 99+, so 100 shows as 99+ and 99 as 99. Nothing is clamped
     * below, so -3 stays -3.
     */
    public static String formatBadgeCount(int tips) {
        if (tips >= 100) {
            return "99+";
        }
        return tips+"";
    }
}

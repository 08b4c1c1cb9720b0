/*
 * Builds ACTION_SEND intents restricted to the QQ package. The text share methods join their text
 * arguments through shareText, and shareLocalImage wraps a local file as a content URI. Every
 * intent goes through send, which checks that an installed activity can handle it before starting
 * it.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares to QQ. The QQ open SDK is not served, so each share is the system share intent addressed
 * to the QQ app: text shares carry the title, description and links as text; a local image is sent
 * as a stream through the app's FileProvider.
 */
public class QqShare {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Activity activity;

    public QqShare(Activity activity) {
        this.activity = activity;
    }

    public void shareWebpage(String title, String description, String webUrl, String imageUrl) {
        shareText(title, description, webUrl);
    }

    public void shareAudio(String title, String description, String webUrl, String imageUrl, String audioUrl) {
        // The text carries audioUrl before webUrl.
        shareText(title, description, audioUrl, webUrl);
    }

    public void shareAppInfo(String title, String description, String imageUrl) {
        shareText(title, description, imageUrl);
    }

    public void shareImageList(String title, String description, String webUrl, ArrayList<String> imageUrls) {
        // One line each for title, description and link, then one per image URL; null or empty
        // entries are dropped later by shareText.
        ArrayList<String> lines = new ArrayList<>();
        lines.add(title);
        lines.add(description);
        lines.add(webUrl);
        if (imageUrls != null) {
            lines.addAll(imageUrls);
        }
        shareText(lines.toArray(new String[0]));
    }

    public void shareLocalImage(String path) {
        // The authority is the package name plus ".fileprovider", so a provider with that
        // authority must be declared; getUriForFile throws IllegalArgumentException for a path
        // outside its configured roots.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the receiving app read access to this content URI for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(intent);
    }

    private void shareText(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // Joins the non-empty parts with newlines and no leading newline: ("A", null, "B")
                // gives "A\nB".
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        send(intent);
    }

    private void send(Intent intent) {
        intent.setPackage(QQ_PACKAGE);
        // resolveActivity returns null when nothing in that package handles the intent; the toast
        // then takes the place of startActivity, which would otherwise throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "请先安装QQ！", Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivity(intent);
    }
}

package testsupport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's gallery for tests: a photo is saved through the ContentResolver into MediaStore
 * (Robolectric's media provider) and its file written at the row's path, so both exist.
 */
public final class Gallery {

    private Gallery() {
    }

    /** Saves an 8x8 PNG named name into MediaStore images; returns its content Uri. */
    public static Uri addPhoto(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The file at the row's _data path (ContentResolver.openOutputStream needs java.io opened to
        // Robolectric, which the build does not do).
        File file = new File(path(uri));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** The file path (column _data) of a MediaStore row. */
    public static String path(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}

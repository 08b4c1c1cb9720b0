package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shrinks an image file before upload: it scales the longer side down to maxPixel and lowers the
 * JPEG quality until the result fits maxSize KB. The result is read with getBytes() right after
 * compress().
 */
public class ImageCompressor {

    private int maxPixel = 1280;
    private int maxSize = 1000;
    private byte[] bytes;

    /** File size in bytes; 0 for a missing file. */
    public long getSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    public ImageCompressor setMaxPixel(int maxPixel) {
        this.maxPixel = maxPixel;
        return this;
    }

    /** Largest result size in KB. */
    public ImageCompressor setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** Leaves null in getBytes() when the file cannot be decoded. */
    public void compress(File file) {
        bytes = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= maxPixel) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return;
        }
        int bitmapLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (bitmapLongSide > maxPixel) {
            float scale = (float) maxPixel / bitmapLongSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxSize && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        bytes = out.toByteArray();
    }

    public byte[] getBytes() {
        return bytes;
    }
}

/*
 * Saves remote images to the device. SaveImageTask downloads the image through Glide on a
 * background thread and copyFile copies it into the app image directory. saveToGallery then
 * registers the copy with the media scanner and the MediaStore image table, and a toast reports
 * the outcome. saveImage is reached through a lazily made shared instance because SaveImageTask is
 * an inner class.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import com.bumptech.glide.Glide;
import app.util.AppFlags;

/**
 * 媒体
 */
public class MediaUtils {

    /**
     * 复制文件
     * srcFile 源文件
     * dstPath 目标文件路径
     */
    public static void copyFile(File srcFile, String dstPath) {
        // Copies in 1024-byte chunks; a missing source does nothing, and any exception is printed
        // and swallowed, so callers have to check the destination themselves.
        try {
            int byteread = 0;
            if (srcFile.exists()) {
                InputStream inStream = new FileInputStream(srcFile); //读入原文件
                FileOutputStream fs = new FileOutputStream(dstPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制文件操作出错");
            e.printStackTrace();
        }
    }

    private static MediaUtils instance;

    public static MediaUtils getInstance() {
        if (instance == null) {
            instance = new MediaUtils();
        }
        return instance;
    }

    /**
     * 保存图片
     *
     * @param context
     * @param url
     */
    public void saveImage(Context context, String url) {
        new SaveImageTask(context).execute(url);
    }


    /**
     * 加入到相册
     *
     * @param context
     * @param path
     * @param name
     */
    public static void saveToGallery(Context context, String path, String name) {
        // scanFile runs asynchronously and returns at once; its completion callback does nothing.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
        try {
            // insertImage adds the file to the MediaStore image table with name as its title, and
            // throws FileNotFoundException when path cannot be read.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads the image off the main thread and copies it into IMAGE_DIR as elvonia plus a
     * timestamp plus .jpg. Any failure yields null, which shows the failure toast.
     */
    private class SaveImageTask extends AsyncTask<String, Void, File> {

        private final Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... uri) {
            String path = uri[0];
            try {
                // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the image is fetched at full
                // size; get blocks until the download ends, which is why this runs off the main
                // thread.
                File file = Glide.with(context).downloadOnly().load(path).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                File dir=new File(AppFlags.IMAGE_DIR);
                if (!dir.exists()){
                    dir.mkdirs();
                }
                File savedFile=new File(dir,"elvonia"+	System.currentTimeMillis() + ".jpg");
                //复制文件
                MediaUtils.copyFile(file, savedFile.getPath());
                return savedFile;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // result is null after a failed download, and may name a missing file because copyFile
            // swallows its errors; both cases show the failure toast.
            if (result!=null&&result.exists()) {
                //下载好的文件
                saveToGallery(context, result.getPath(), result.getName());
                Toast.makeText(context, "图片已保存到" + result.getParent(),Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "图片保存失败",Toast.LENGTH_LONG).show();
            }
        }
    }
}

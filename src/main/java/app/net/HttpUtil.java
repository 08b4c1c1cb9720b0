/*
 * Sends requests through one shared OkHttpClient, which getInstance builds the first time it is
 * called, so every request method needs getInstance to have run first. Each method builds a GET,
 * form POST, JSON POST or multipart upload and enqueues it with a BaseHttpCallback, so the outcome
 * arrives through that callback's hooks. postForm and postJson first check connectivity; when
 * offline they show a toast and return without touching the callback. Image uploads measure the
 * file in kilobytes and either stream it unchanged or send bytes compressed by ImageCompressor.
 * Upload bodies are wrapped in ProgressRequestBody so that onProgress runs on the main thread.
 */
package app.net;

import app.util.DebugLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.com.kk_doctor.MyApplication;
import app.image.ImageCompressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
    /**
     * Assigned only inside getInstance, together with instance.
     */
    private static OkHttpClient client;
    private static HttpUtil instance;

    public static HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
            client = createClient();
        }
        return instance;
    }

    private static OkHttpClient createClient() {
        return HttpClientProvider.getInstance().buildClient();
    }




    /**
     * Returns false for a null context or when no active network is reported; otherwise the active
     * network's isAvailable decides.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * No connectivity check, so an offline GET fails through onFailure with code "-2".
     */
    public void get(String url, BaseHttpCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);

    }

    public void postForm(String url, HashMap<String, String> maps, BaseHttpCallback callback) {
        if (!isNetworkAvailable(MyApplication.appContext)) {
            // Toast needs a thread with a Looper, so on this offline path the caller must be on
            // such a thread, normally the main one; the callback is never called here.
            Toast.makeText(MyApplication.appContext, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();

        // HashMap iteration order is unspecified, so form fields may be sent in any order.
        for (Map.Entry<String, String> item : maps.entrySet()) {
            builder.add(item.getKey(), item.getValue());
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Call call = client.newCall(request);

        call.enqueue(callback);
    }

    public void postJson(String url, String json, BaseHttpCallback callback) {
        if (!isNetworkAvailable(MyApplication.appContext)) {
            Toast.makeText(MyApplication.appContext, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
            return;
        }
        // The JSON text is encoded as UTF-8 under this content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

        call.enqueue(callback);
    }

    /**
     * Sends the same request as postJson but skips the connectivity check, so an offline call
     * reaches the callback as onError("-2", ...) instead of showing a toast.
     */
    public void postJsonUnchecked (String url, String json, BaseHttpCallback callback) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

        call.enqueue(callback);
    }




    //上传单个文件 自动判断使用大图上传
    public void uploadLargeImage(String  path,final BaseHttpCallback callback) {
        MediaType mediaType = MediaType.parse("image/jpeg");
        File file=new File(path);
        ImageCompressor imageCompressor = new ImageCompressor();
        // The threshold is in kilobytes after integer division: 10,240,999 bytes gives 10000 and
        // is uploaded unchanged, while 10,241,024 bytes gives 10001 and is compressed first.
        int targetValue = 10000;
        long size = imageCompressor.getSize(file);
        long pngSize = size / 1024;
        DebugLog.log("file Size",  pngSize + "k");
        if (pngSize > targetValue) {
            imageCompressor.setMaxPixel(960).setMaxPixel(960).setMaxSize(targetValue).compress(file);
            byte[] bytes = imageCompressor.getBytes();
            // The compressed bytes keep the original file name in the multipart part.
            uploadBytes(mediaType, bytes, file.getName(),callback);
        } else {
            uploadFile(mediaType, file,callback);
        }
    }

    //上传单个文件
     public void uploadFile(MediaType mediaType, File file,final BaseHttpCallback callback) {
        DebugLog.log("upLoad",  file.getName()+"---");
        // The file is read from disk while the request is written, not loaded into memory first.
        RequestBody requestBody = RequestBody.create( mediaType, file);
        MultipartBody multipartbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
         // Each progress event posts to a new main-looper Handler, so onProgress always runs on
         // the UI thread; the done flag is not passed on.
         RequestBody requestBodyFinal = new ProgressRequestBody(multipartbody, new ProgressRequestBody.ProgressListener() {
             @Override
             public void onProgress(final long currentBytes, final long totalBytes, boolean done) {
                 new Handler(Looper.getMainLooper()).post(new Runnable(){
                     @Override
                     public void run() {
                         callback.onProgress(currentBytes,totalBytes);
                     }
                 });
             }
         });

        // uploadBytes shares this endpoint and the part name "file".
        Request request = new Request.Builder()
                .url("https://api.example/upapi/upload/fileUploadThumbnail")
                .post(requestBodyFinal)
                .build();
        client.newCall(request).enqueue(callback);

    }

    //上传单个文件
    public void uploadBytes(MediaType mediaType, byte[] bytes, String name,final BaseHttpCallback callback){
        DebugLog.log("upLoad",  name+"---");
        // Unlike uploadFile, the whole payload is already in memory as a byte array.
        RequestBody requestBody = RequestBody.create( mediaType, bytes);
         MultipartBody multipartBody =  new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name, requestBody)
                .build();
        RequestBody requestBodyFinal = new ProgressRequestBody(multipartBody, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(final long currentBytes, final long totalBytes, boolean done) {
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        callback.onProgress(currentBytes,totalBytes);
                    }
                });
            }
        });
        Request request = new Request.Builder()
                .url("https://api.example/upapi/upload/fileUploadThumbnail")
                .post(requestBodyFinal)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }
    //按是否为大文件选择上传方法
    public void uploadImageAdaptive(String path,boolean isLargeFile,final BaseHttpCallback callback) {
        // true applies the 10000 KB threshold of uploadLargeImage, false the 1000 KB threshold of
        // uploadImageCompressed.
        if(isLargeFile)
            uploadLargeImage(path,callback);
        else
            uploadImageCompressed(path,callback);
    }

    //上传图片
    public void uploadImages(final List<String> paths, final BaseHttpCallback callback) {
        // Runs on a new thread because compression and file reads block. The final request is
        // still enqueued, so its result arrives on an OkHttp thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                MediaType mediaType = MediaType.parse("image/jpeg");
                List<byte[]> imageByteArrays = new ArrayList<>();
                List<String> names = new ArrayList<>();
                int targetValue;
                ImageCompressor imageCompressor = new ImageCompressor();
                // bytes and names grow in step, so index i of each list describes the same file;
                // one compressor is reused for every file over 1000 KB.
                for (int i = 0; i < paths.size(); i++) {
                    File file  =new File(paths.get(i));
                    long size = imageCompressor.getSize(file);
                    long pngSize = size / 1024;
                    if (pngSize > 1000) {
                        targetValue = 1000;
                        imageCompressor.setMaxPixel(960).setMaxPixel(960).setMaxSize(targetValue).compress(file);
                        imageByteArrays.add(imageCompressor.getBytes());
                    } else {
                        byte[] bytes = readFileBytes(paths.get(i));
                        if (bytes == null) {
                            // A missing or unreadable file fails the upload as a failed request does.
                            callback.onFailure(null, new FileNotFoundException(paths.get(i)));
                            // Returning here uploads nothing, not even the files already read.
                            return;
                        }
                        imageByteArrays.add(bytes);
                    }
                    names.add(file.getName());
                }
                // All images go in one multipart request to the multi-file endpoint.
                uploadMultiFiles(mediaType, imageByteArrays, names,callback);
            }
        }).start();

    }

     //上传单个文件 自动判断使用大图上传
    public void uploadImage(File file,final BaseHttpCallback callback) {
        // Uses the same size rule and 1000 KB threshold as uploadImageCompressed, but takes a File
        // and logs no size.
        MediaType mediaType = MediaType.parse("image/jpeg");
        ImageCompressor imageCompressor = new ImageCompressor();
        int targetValue = 1000;
        long size = imageCompressor.getSize(file);
        long pngSize = size / 1024;
        if (pngSize > targetValue) {
            imageCompressor.setMaxPixel(960).setMaxPixel(960).setMaxSize(targetValue).compress(file);
            byte[] bytes = imageCompressor.getBytes();
            uploadBytes(mediaType, bytes, file.getName(),callback);
        } else {
            uploadFile(mediaType, file,callback);
        }
    }

    //上传单个文件并压缩
    public void uploadImageCompressed(String path, final BaseHttpCallback callback) {
        MediaType mediaType = MediaType.parse("image/jpeg");
        File file = new File(path);
        ImageCompressor imageCompressor = new ImageCompressor();
        // For example, 1,024,000 bytes gives 1000 KB and is sent as is, while 1,025,024 bytes
        // gives 1001 KB and is compressed.
        int targetValue = 1000;
        long size = imageCompressor.getSize(file);
        long pngSize = size / 1024;
        DebugLog.log("file Size",  pngSize + "k");
        if (pngSize > targetValue) {
            imageCompressor.setMaxPixel(960).setMaxPixel(960).setMaxSize(targetValue).compress(file);
            byte[] bytes = imageCompressor.getBytes();
            uploadBytes(mediaType, bytes, file.getName(),callback);
        } else {
            uploadFile(mediaType, file,callback);
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. A file that cannot be opened or read
     * prints a stack trace and yields null, while an empty file yields an empty array.
     */
    public static byte[] readFileBytes(String filename) {
        try {
            File file = new File(filename);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    //上传多个pngs 回调的Handler用于更新主线程
     public void uploadPngs(List<byte[]> pngs, List<String> names,final BaseHttpCallback callback) {
        // Every part is labelled image/png.
        uploadMultiFiles(MediaType.parse("image/png"), pngs, names,callback);
    }

    //上传多个文件
    public void uploadMultiFiles(MediaType mediaType, List<byte[]> fileBytes, List<String> names,final BaseHttpCallback callback) {
        DebugLog.log("upLoads",  fileBytes.size()+"---");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (int i = 0; i < fileBytes.size(); i++) {
            RequestBody body = RequestBody.create( mediaType, fileBytes.get(i));
            // Every part shares the field name "file" and is told apart only by its file name.
            builder.addFormDataPart("file", names.get(i), body);
        }
        MultipartBody requestBody = builder
                .build();

        RequestBody requestBodyFinal  = new ProgressRequestBody(requestBody, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(final long currentBytes, final long totalBytes, boolean done) {
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        callback.onProgress(currentBytes,totalBytes);
                    }
                });
            }
        });


        Request request = new Request.Builder()
                .url("https://api.example/upapi/upload/fileUploadMultiFile")
                .post(requestBodyFinal)
                .build();
        client.newCall(request).enqueue(callback);
    }

    //以二进制流类型上传本地文件
    public void uploadFileByPath(String path, final BaseHttpCallback callback) {
        // No size check or compression: the file is streamed as application/octet-stream through
        // uploadFile.
        uploadFile(MediaType.parse("application/octet-stream"), new File(path), callback);
    }

}

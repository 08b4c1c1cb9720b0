/*
 * Lets the user pick an image from the gallery or take one with the camera, starting the matching
 * system activity for a result from the hosting Activity. The host receives the outcome in its own
 * result and permission callbacks. For camera shots, the host reads the target path from
 * getImageFile(), which is set just before the camera starts. A single onClick serves the four
 * views that onCreate inflates and registers. When a permission is missing, it is requested with
 * request code 2 and nothing else happens, so the user has to tap again after granting it.
 */
package dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.BaseActivity;

import app.util.AppFlags;

import java.io.File;

public class UploadImageDialog extends BaseDialog implements View.OnClickListener {

    private FrameLayout background;
    private TextView localButton;
    private TextView cameraButton;
    private TextView cancelButton;

    /**
     * Request code for camera shots; gallery picks use 1001, passed directly.
     */
    private int requestCode = 1002;

    private PickListener pickListener;
    private DismissListener dismissListener;
    private File imageFile;

    public UploadImageDialog(Context context) {
        super(context);
    }

    private void openGallery(int requestCode) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 文件管理器
                Intent intent = new Intent(Intent.ACTION_PICK);
                // 图片格式
                intent.setType("image/*");
                activity.startActivityForResult(intent, requestCode);
            } else {
                requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
    }

    /**
     * Does nothing unless the context is an Activity. Otherwise it creates the image directory if
     * needed and names a new target file.
     */
    private void openCamera(int requestCode) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            Intent intent = new Intent();
            // 指定开启系统相机的Action
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            File directory = new File(AppFlags.imageDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // 用当前时间和随机字符给取得的图片命名
            imageFile = new File(directory, randomFileName() + ".jpg");

            // 区分7.0
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("imageUrl", uri.getPath());

            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 生成随机文件名：当前时间戳加8位随机字符（数字或a-f）
     *
     * @return 文件名字符串
     */
    public String randomFileName() {
        String randomCode = System.currentTimeMillis() + "";

        for (int i = 0; i < 8; i++) {
            int randomInt = (int) (Math.random() * 2);
            switch (randomInt) {
                case 0:
                    randomCode += (char) (int) (Math.random() * 10 + '0');
                    break;
                case 1:
                    randomCode += (char) (int) (Math.random() * 6 + 'a');
                    break;
                default:
                    break;
            }
        }
        return randomCode;
    }

    protected boolean hasPermission(Activity activity, String permission) {
        // 判断是否版本6.0以上
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 there is nothing to request at runtime, so this does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_from_local:
                // With a pick listener, the host opens the gallery itself once the permission
                // check passes; otherwise openGallery runs its own check. The cast requires the
                // context to be a BaseActivity.
                if (pickListener != null && context instanceof Activity) {
                    BaseActivity activity = ((BaseActivity) context);
                    if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        pickListener.onPick();
                    } else {
                        requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    openGallery(1001);
                }
                break;
            case R.id.upload_from_camera:
                // Without an Activity context, the camera click does nothing.
                if (context instanceof Activity) {
                    BaseActivity activity = ((BaseActivity) context);
                    if (hasPermission(activity, Manifest.permission.CAMERA)) {
                        openCamera(requestCode);
                    } else {
                        requestPermission(activity, new String[]{Manifest.permission.CAMERA}, 2);
                    }
                }
                break;
            case R.id.upload_cancel:
                // Cancel and a tap on the background behave the same: dismiss, then notify any
                // dismiss listener.
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                break;
            case R.id.dialog_bg:
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up on the inflated root before it becomes the content view, and the
        // listeners are attached afterwards.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_upload_image, null);
        background = root.findViewById(R.id.dialog_bg);
        localButton = root.findViewById(R.id.upload_from_local);
        cameraButton = root.findViewById(R.id.upload_from_camera);
        cancelButton = root.findViewById(R.id.upload_cancel);
        setContentView(root);
        background.setOnClickListener(this);
        localButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    public interface PickListener {
        void onPick();
    }

    public interface DismissListener {
        void onDismiss();
    }

}

/*
 * Shows the image named by the "url" extra in a CropImageView, lets the user rotate it or shrink
 * it, and returns the cropped bytes to the caller. onCreate reads url in initData before initViews
 * looks up the views, sends all five buttons to onClick and loads the image with Glide. Cancel
 * finishes without a result, while done returns the bytes under result code 1003.
 */
package app.com.kk_doctor.activity;

import app.util.DebugLog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.view.CropImageView;

import com.bumptech.glide.Glide;

/**
 * Crops the image at the "url" extra and returns the result as bytes.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    private TextView cancelButton;
    private TextView reduceButton;
    private TextView doneButton;
    private ImageButton clockwiseButton;
    private ImageButton counterclockwiseButton;
    /**
     * Set only in initData and passed to Glide unchanged.
     */
    private String url;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clockwise:
                cropImageView.rotateClockwise();
                break;
            case R.id.counterclockwise:
                cropImageView.rotateCounterclockwise();
                break;
            case R.id.crop_cancel:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.crop_done:
                // Cropped bytes go back under "bytes" with result code 1003. The caller has to
                // match that code.
                byte[] bytes = cropImageView.getCroppedBytes(100, 100, false);
                Intent intent = new Intent();
                intent.putExtra("bytes", bytes);
                setResult(1003, intent);
                finish();
                break;
            case R.id.crop_reduce:
                cropImageView.reduce();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first, because initViews loads the image from url.
        initData();
        initViews();
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // Logs the received url before any view exists.
        DebugLog.log("crop url", url);
    }

    @Override
    protected void initViews() {
        cropImageView = findViewById(R.id.crop_image);
        cancelButton = findViewById(R.id.crop_cancel);
        reduceButton = findViewById(R.id.crop_reduce);
        doneButton = findViewById(R.id.crop_done);
        clockwiseButton = findViewById(R.id.clockwise);
        counterclockwiseButton = findViewById(R.id.counterclockwise);
        // All five buttons share onClick, which dispatches on the view id.
        cancelButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        clockwiseButton.setOnClickListener(this);
        counterclockwiseButton.setOnClickListener(this);

        // 加载待裁剪的图片
        Glide.with(this).load(url).into(cropImageView);
    }
}

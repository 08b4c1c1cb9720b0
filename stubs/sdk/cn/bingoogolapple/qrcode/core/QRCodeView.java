package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for BGAQRCode-Android's QRCodeView (cn.bingoogolapple.qrcode.core, bga-qrcode 1.2.x;
 * the library is not on Maven Central): the camera preview that spots codes and reports them to a
 * Delegate. Here it is a plain view with no camera. startCamera fails, as opening the camera does,
 * when the app lacks the CAMERA permission; otherwise the camera counts as open. A decoded text
 * reaches the view through onScanned, which is where the real view's frame decoder hands over
 * its result: while the camera is open and spotting, the text goes to the delegate once, and
 * spotting stops until started again.
 */
public abstract class QRCodeView extends View {

    protected Delegate delegate;
    protected boolean cameraOpen;
    protected boolean spotting;
    protected boolean showRect;
    protected boolean barcodeStyle;
    private Paint rectPaint;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        showRect = false;
        invalidate();
        cameraOpen = false;
    }

    /**
     * The scan box is a square (QR codes), not a wide bar-code box.
     */
    public void changeToScanQRCodeStyle() {
        barcodeStyle = false;
        invalidate();
    }

    public void startSpotAndShowRect() {
        spotting = true;
        showRect = true;
        invalidate();
    }

    public void stopSpot() {
        spotting = false;
    }

    /**
     * A code was decoded from the camera frame. Empty text is no result.
     */
    public void onScanned(String result) {
        if (!cameraOpen || !spotting || TextUtils.isEmpty(result)) {
            return;
        }
        spotting = false;
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showRect) {
            return;
        }
        float side = Math.min(getWidth(), getHeight()) * 0.65f;
        float height = barcodeStyle ? side / 2 : side;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - height) / 2;
        canvas.drawRect(left, top, left + side, top + height, rectPaint);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}

/*
 * Opens a QR scanner and returns the first decoded text to the calling screen. The text comes back
 * under the "invitationCode" extra with result code 10087. The camera is opened in initViews,
 * closed in onStop and reopened in onRestart, so it runs only while the screen is shown.
 */
package app.com.kk_doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import app.com.kk_doctor.R;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

public class ScannerActivity extends BaseActivity implements QRCodeView.Delegate {
    private ZXingView scannerView;

    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback on a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrateDevice();
        scannerView.stopSpot();
        scannerView.stopCamera();
        Intent intent = new Intent();
        intent.putExtra("invitationCode", result);
        // The caller must check for result code 10087 to pick up the scanned text.
        setResult(10087, intent);
        finish();
    }

    @Override
    protected void initViews() {
        scannerView = findViewById(R.id.scanner_qr);
        scannerView.setDelegate(this);
        scannerView.startCamera();
        scannerView.changeToScanQRCodeStyle();
        // Restricts decoding to the library's high-frequency barcode set; null passes no extra
        // decoding hints.
        scannerView.setType(BarcodeType.HIGH_FREQUENCY, null);
        scannerView.startSpotAndShowRect();
    }

    // The camera is released while the screen is stopped and opened again when it comes back.
    @Override
    protected void onRestart() {
        super.onRestart();
        scannerView.startCamera();
        scannerView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is released before the parent's onStop runs.
        scannerView.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only a toast is shown; the screen stays open and no result is set.
        Toast.makeText(this, "扫描失败，请重试", Toast.LENGTH_LONG).show();
    }
}

package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import java.util.Map;

/**
 * Stand-in for BGAQRCode-Android's ZXingView (cn.bingoogolapple.qrcode.zxing, bga-qrcode-zxing
 * 1.2.x; not on Maven Central): the QRCodeView that decodes with ZXing. The kinds of code to
 * read are not kept; the decoding itself is the camera's part (see QRCodeView.onScanned).
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * hintMap holds ZXing decode hints for a custom type; null for the preset types.
     */
    public void setType(BarcodeType barcodeType, Map<?, ?> hintMap) {
    }
}

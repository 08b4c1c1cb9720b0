package cn.bingoogolapple.qrcode.core;

/**
 * Stand-in for BGAQRCode-Android's BarcodeType (cn.bingoogolapple.qrcode.core, bga-qrcode 1.2.x;
 * the library is not on Maven Central): which kinds of code a scanner view reads.
 * HIGH_FREQUENCY is the library's set of the common kinds (QR code and the usual bar codes).
 */
public enum BarcodeType {
    HIGH_FREQUENCY
}

// Stand-in for cn.bingoogolapple.qrcode.core.QRCodeView (camera QR scanner, not served by any registry).
// There is no camera here: the view keeps the camera state honestly, and frames come in through
// decodeFrame(Bitmap), which decodes them with zxing core while spotting.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private boolean cameraOn;
    private boolean frameShown;
    private boolean spotting;
    private boolean flashOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    // Starts the camera.
    public void startCamera() {
        cameraOn = true;
    }

    // Shows the scan frame.
    public void showScanRect() {
        frameShown = true;
        invalidate();
    }

    // Starts spotting (decoding incoming frames).
    public void startSpot() {
        spotting = true;
    }

    // Stops spotting.
    public void stopSpot() {
        spotting = false;
    }

    // Stops the camera (and with it spotting, the flash light and the scan frame).
    public void stopCamera() {
        spotting = false;
        flashOn = false;
        cameraOn = false;
        frameShown = false;
        invalidate();
    }

    // Opens the flash light (only while the camera is on).
    public void openFlashlight() {
        if (cameraOn) {
            flashOn = true;
        }
    }

    // Releases the view: stops the camera and drops the delegate.
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public boolean isSpotting() {
        return spotting;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * The frame input standing in for the camera: while the camera is on and spotting, decodes the
     * frame's QR code and hands the text to the delegate (on the main thread). True when a code was found.
     */
    public boolean decodeFrame(Bitmap frame) {
        if (!cameraOn || !spotting || frame == null) {
            return false;
        }
        final String text = decode(frame);
        if (text == null) {
            return false;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                Delegate d = delegate;
                if (d != null) {
                    d.onScanQRCodeSuccess(text);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
        return true;
    }

    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frameShown) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, framePaint);
        }
    }
}

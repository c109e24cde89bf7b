/*
 * Scans codes from the camera preview and returns the first decoded text. onCreate sets the ZXing
 * hints, and the camera opens only once the activity is resumed and its preview surface exists,
 * whichever of onResume or surfaceCreated comes second. Each preview frame is copied and handed to
 * a background decode thread, one frame at a time. That thread tries the centre square of the
 * frame as captured and then turned a quarter turn. A hit is posted back to the main thread, which
 * stops the camera and finishes with the text; onPause tears down both the camera and the thread.
 */
package com.dallavan.kayou.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.kayou.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a QR code or bar code with the back camera. The decoded text is returned with
 * RESULT_OK under the extra "result"; back or the title's back button returns RESULT_CANCELED.
 * The caller asks for the camera permission before starting this screen.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String RESULT = "result";

    private SurfaceHolder holder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; setPreviewDisplay needs a live
     * surface, so onResume opens the camera only while this is true.
     */
    private boolean hasSurface;
    /**
     * Non-null only between a successful open and closeCamera; openCamera returns early while it
     * is set, so the two opening paths never open the camera twice.
     */
    private Camera camera;
    /**
     * Configured once in onCreate and reset after every decode attempt, so each frame starts
     * without state from the last one.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Created in onResume and quit and nulled in onPause; onPreviewFrame skips frames while the
     * handler is null.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** True while a frame is being decoded; frames arriving meanwhile are skipped. */
    private volatile boolean decoding;
    /**
     * Set once by onDecoded and cleared in onResume; it stops frame handling and keeps a second
     * decoded text from producing another result.
     */
    private volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        SurfaceView preview = findViewById(R.id.capture_preview);
        holder = preview.getHolder();
        // surfaceCreated can arrive before or after onResume, which is why both of them call
        // openCamera.
        holder.addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricts the reader to these eleven formats; TRY_HARDER makes ZXing spend more time per
        // frame looking for a code.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF,
                BarcodeFormat.CODABAR));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        done = false;
        // A new thread on every resume, because onPause quits the old one and a Java thread cannot
        // be started twice.
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // When the surface survived the pause, nothing else would reopen the camera; otherwise
        // surfaceCreated does it later.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera goes first so its preview callback is cleared before the decode handler is
        // dropped.
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Guards against a repeated surfaceCreated opening the camera again.
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Marked before closing, so a later onResume waits for a new surface instead of opening
        // onto a dead one.
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        // The isFinishing check keeps a late surfaceCreated from reopening the camera after a
        // result or a failure has already finished the screen.
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none; that case joins the failure path below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters params = camera.getParameters();
            // Continuous-picture focus is set only when listed, since setParameters throws on a
            // mode the device lacks.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure releases whatever was opened, tells the user to check the camera
            // permission, and finishes without setResult, so the caller sees RESULT_CANCELED.
            e.printStackTrace();
            closeCamera();
            Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Back-camera preview rotation: (sensor orientation − display rotation + 360) % 360. For
     * example, sensor 90 at rotation 0 gives 90, and at rotation 270 gives (90 − 270 + 360) % 360
     * = 180.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames are dropped after a result, while another frame is being decoded, when no decode
        // thread is running, or when the buffer is null.
        if (done || decoding || decodeHandler == null || data == null) {
            return;
        }
        Camera.Size size;
        try {
            // getParameters throws once the camera is released; that frame is skipped.
            size = cam.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        decoding = true;
        // The runnable runs after this callback returns, so the decode thread works on its own
        // copy of the frame.
        final byte[] frame = data.clone();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(frame, width, height);
                // Cleared before the result is posted, so another frame may be decoded before
                // onDecoded runs; the done check in onDecoded drops that second text.
                decoding = false;
                if (text != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDecoded(text);
                        }
                    });
                }
            }
        });
    }

    /** Decodes one NV21 frame, as captured and turned upright (1D codes held upright need it). */
    String decode(byte[] yuv, int width, int height) {
        // The first attempt uses the frame as captured; only a miss pays for the rotated copy.
        String text = decodeLuminance(yuv, width, height);
        if (text == null) {
            // Only the luminance plane is copied, which is all PlanarYUVLuminanceSource reads.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the image a quarter turn clockwise into a height-wide, width-tall
                    // image, with pixel (x, y) landing at row x, column height−1−y. For example,
                    // with width 4 and height 2, pixel (0,0) goes to index 1 and pixel (0,1) goes
                    // to index 0.
                    rotated[x * height + height - y - 1] = yuv[y * width + x];
                }
            }
            text = decodeLuminance(rotated, height, width);
        }
        return text;
    }

    private String decodeLuminance(byte[] yuv, int width, int height) {
        // the middle of the frame, where the scan frame is drawn
        int side = Math.min(width, height) * 3 / 4;
        // The crop is a centred square three quarters of the shorter side: for 1280×720, side is
        // 540, left is 370 and top is 90.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
                    left, top, side, side, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // Returning null both when no code is found and when the crop is out of range makes
            // decode try the rotated copy or wait for the next frame.
            return null;
        } finally {
            // decodeWithState keeps the readers built for the hints between calls; reset clears
            // their per-image state even when decoding threw.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Only the first decoded text is used.
        if (done) {
            return;
        }
        done = true;
        // The camera is closed before finishing, so no more frames are decoded while the activity
        // winds down.
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra(RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }
}

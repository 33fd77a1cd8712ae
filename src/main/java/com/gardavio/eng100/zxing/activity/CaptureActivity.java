/*
 * Scans a QR code from the camera preview, with a viewfinder overlay drawn on top. The camera
 * opens only once the permission is held and the surface exists; the permission result path covers
 * a surface that already exists. Preview frames go one at a time to a background HandlerThread,
 * where zxing tries to decode them, and frames arriving during a decode are dropped. A success, or
 * a permission or camera failure, goes through finishWith, whose finished flag lets only one event
 * out. The camera is released when the surface is destroyed and again in onDestroy, which also
 * stops the decode thread.
 */
package com.gardavio.eng100.zxing.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardavio.eng100.zxing.bean.CaptureEvent;
import com.gardavio.eng100.zxing.view.ViewfinderPointCallback;
import com.gardavio.eng100.zxing.view.ViewfinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：相机预览帧交给 zxing 识别，识别到后发出 CaptureEvent(1, 文字) 并关闭；
 * 没有相机权限或相机打不开时发出 CaptureEvent(2, null) 并关闭。
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int CAMERA_REQUEST_CODE = 1;

    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Passed to every decode; the result-point callback lets zxing report candidate points to the
     * viewfinder while it works.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Set in the preview callback and cleared on the decode thread, so it is volatile.
     */
    private volatile boolean decoding;
    /**
     * Set once by finishWith; after that, frames are ignored and no second event is posted.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        viewfinderView = new ViewfinderView(this);
        root.addView(surfaceView);
        root.addView(viewfinderView);
        setContentView(root);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderPointCallback(viewfinderView));
        // Decoding runs on its own looper so the preview callback returns quickly.
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // With permission already granted, the camera opens from surfaceCreated; otherwise
            // setup waits for the permission result.
            surfaceView.getHolder().addCallback(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            surfaceView.getHolder().addCallback(this);
            // If the surface already exists when permission arrives, adding the callback will not
            // trigger surfaceCreated, so it is called directly.
            if (surfaceView.getHolder().getSurface().isValid()) {
                surfaceCreated(surfaceView.getHolder());
            }
        } else {
            // A denial, or a cancelled request with empty results, ends the scan with code 2.
            finishWith(new CaptureEvent(2, null));
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates the preview 90 degrees for portrait display, so the viewfinder gets the
            // preview height as its width and the width as its height.
            camera.setDisplayOrientation(90);
            Camera.Size size = camera.getParameters().getPreviewSize();
            viewfinderView.setPreviewSize(size.height, size.width);
            // The callback is set before startPreview so the first frames reach onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or configuring the camera ends the scan with code 2.
            finishWith(new CaptureEvent(2, null));
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Only one frame is decoded at a time; the others are discarded, as is every frame after
        // the scan has finished.
        if (decoding || finished) {
            return;
        }
        decoding = true;
        // The size is read here so the decode task knows the frame dimensions. The luminance
        // source covers the full frame from its start, without cropping or flipping, in the
        // camera's own orientation.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(() -> {
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false);
                // decode throws when no code is found, which the catch treats as a miss for this
                // frame.
                Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                // Posting to the UI thread keeps finishWith and the finished flag on one thread.
                runOnUiThread(() -> finishWith(new CaptureEvent(1, result.getText())));
            } catch (Exception e) {
                // 本帧没有识别出二维码，等下一帧
            } finally {
                // The reader is reset between frames, and decoding is cleared in finally so every
                // outcome lets the next frame in.
                reader.reset();
                decoding = false;
            }
        });
    }

    private void finishWith(CaptureEvent event) {
        // decoding is cleared before the posted finishWith runs, so a later frame can also
        // succeed; this guard drops the second result.
        if (!finished) {
            finished = true;
            EventBus.getDefault().post(event);
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames arriving during teardown; the null
            // reference makes a second call from onDestroy do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // quitSafely lets already queued decode tasks finish before the thread ends.
        decodeThread.quitSafely();
        super.onDestroy();
    }
}

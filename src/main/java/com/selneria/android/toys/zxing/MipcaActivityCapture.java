/*
 * Scans codes from the camera preview. The camera opens once both the surface exists and the
 * screen is resumed. Frames are then taken one at a time: each preview frame is decoded on a
 * background thread, and the outcome is handed back to the main thread. There it either shows the
 * found text or asks for the next frame. After a result, no more frames are requested. Pausing the
 * screen closes the camera and stops the decode thread, and resuming the screen starts them again.
 */
package com.selneria.android.toys.zxing;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selneria.android.toys.R;
import com.selneria.android.toys.uitls.Log;

/**
 * 扫一扫：相机预览帧交给 zxing 识别，识别出的文字显示在下方
 */
public class MipcaActivityCapture extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "MipcaActivityCapture";
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean hasSurface = false;
    private boolean hasResult = false;
    private TextView mResultText;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Decoding runs on the decode thread, but hasResult, the camera and the text view are only
     * touched through this main-thread handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the decode thread uses the reader, one frame at a time, so its state is never shared
     * between two decodes.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        mResultText = (TextView) findViewById(R.id.result_text);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, since onPause quits the previous one.
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        // When returning from the background the surface is usually still there, and
        // surfaceCreated will not run again.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // Decode tasks still queued when the thread quits are dropped.
        mDecodeThread.quit();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Handles the first start, where onResume ran before the surface existed.
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Rotates only what is shown; the frame bytes given to onPreviewFrame keep the
                // sensor's orientation.
                mCamera.setDisplayOrientation(90);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            requestFrame();
        } catch (Exception e) {
            // Any failure lands here, including a device without a back camera, where
            // Camera.open() returns null. The camera is released and an error message shown in
            // place of a result.
            Log.e(TAG, "open camera failed: " + e);
            closeCamera();
            mResultText.setText(R.string.scan_camera_error);
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before release, so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 取下一帧预览，识别出结果后不再取
     */
    private void requestFrame() {
        if (mCamera != null && !hasResult) {
            // A one-shot callback delivers a single frame. The next one is only asked for after
            // the previous frame has been decoded, so decodes never pile up.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read on the main thread, where the frame arrives, and copied into final
        // locals for the decode task.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // Reads the first width×height bytes as luminance, matching the Y plane that leads the
            // camera's default NV21 format, and uses the whole frame without mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException e) {
            // 这一帧没有可识别的码
        } catch (RuntimeException e) {
            Log.e(TAG, "decode failed: " + e);
        } finally {
            // Runs after every attempt, found or not, so the next frame starts from a clean
            // reader.
            mReader.reset();
        }
        final String found = text;
        // A frame with no code, or one that failed to decode, asks for the next frame. A found
        // code stops the loop by setting hasResult.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found != null) {
                    hasResult = true;
                    mResultText.setText(found);
                } else {
                    requestFrame();
                }
            }
        });
    }
}

package com.ixnera.mindcloud.widget.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnera.mindcloud.R;

import java.io.IOException;
import java.util.List;

/**
 * QR code scanner, started for a result. It opens the back camera while it is in front, shows
 * its preview on the SurfaceView and decodes the preview frames (NV21, the camera's default
 * format) one at a time with zxing until one holds a QR code. Then it returns RESULT_OK with the
 * code's text in the String extra "codedContent" and closes. Closed any other way (back key, no
 * camera) it returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    private static final String EXTRA_CODED_CONTENT = "codedContent";

    private final QRCodeReader mReader = new QRCodeReader();
    private SurfaceHolder mSurfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // In use by another app, or the camera permission is missing.
            Log.e(TAG, "open camera failed: " + e);
        }
        if (camera == null) {
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The preview may start before the surface exists; its frames flow once surfaceCreated
        // hands the surface over.
        if (mSurfaceHolder != null) {
            setPreviewDisplay();
        }
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
    }

    /**
     * One preview frame in NV21: its first width x height bytes are the luminance zxing reads.
     * A frame without a readable QR code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null || isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Log.e(TAG, "decoded: " + result.getText());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODED_CONTENT, result.getText()));
            finish();
        } catch (ReaderException e) {
            camera.setOneShotPreviewCallback(this);
        } finally {
            mReader.reset();
        }
    }
}

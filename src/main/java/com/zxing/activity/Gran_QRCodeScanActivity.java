package com.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltatia.ipc.Activity.Add.Gran_ManualAddActivity;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_ScanLoginVMSClientActivity;
import com.zaltatia.ipc.Activity.More.Gran_NVRTempPasswordActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.util.AppUtil;

/**
 * Reads a QR code from the back camera's preview frames with zxing. The "scanType" extra says
 * what the code is for:
 * none - adding a device: the code is a device ID, which goes on to the manual-add screen; its
 * result 1 closes this screen with result 1 too.
 * 1 - the app-settings scan: a JSON code with "secret" (an NVR's) opens the temporary password,
 * one with "cipherText" (a VMS client's) or "devid" (an NVR's) and "datetime" opens the scan login.
 * 2 - the device ID goes back as extra "devid" with result 1.
 * A code that does not fit is skipped and scanning goes on.
 */
public class Gran_QRCodeScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public int scanType;
    private SurfaceHolder holder;
    private Camera camera;
    private boolean found;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanType = getIntent().getIntExtra("scanType", 0);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtil.isPermissionDenied(m_context, Manifest.permission.CAMERA)) {
            showNeedCameraPermission(new PermissionResultListener() {
                @Override
                public void onPermissionSucceed() {
                    openCamera();
                }

                @Override
                public void onPermissionReject() {
                    finish();
                }
            });
            return;
        }
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        closeCamera();
        holder = null;
    }

    /** Starts the preview once the surface is there and the camera may be used. */
    public void openCamera() {
        if (camera != null || holder == null || AppUtil.isPermissionDenied(m_context, Manifest.permission.CAMERA)) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            found = false;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Frames come in NV21, whose first width x height bytes are the luminance zxing reads. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (found || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            found = useCode(text.trim());
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            reader.reset();
        }
    }

    /** Acts on a decoded code; false when it does not fit this scan. */
    public boolean useCode(String text) {
        if (text.isEmpty()) {
            return false;
        }
        if (scanType == 2) {
            Intent data = new Intent();
            data.putExtra("devid", text);
            setResult(1, data);
            finish();
            return true;
        }
        if (scanType == 1) {
            JSONObject code;
            try {
                code = new JSONObject(text);
            } catch (JSONException e) {
                return false;
            }
            Bundle bundle = new Bundle();
            if (code.has("secret")) {
                bundle.putString("secret", code.optString("secret"));
                AppUtil.startActivity(m_context, Gran_NVRTempPasswordActivity.class, bundle);
            } else if ((code.has("cipherText") || code.has("devid")) && code.has("datetime")) {
                bundle.putBoolean("isLoginNVR", code.has("devid"));
                bundle.putString("devid", code.optString("devid", null));
                bundle.putString("cipherText", code.optString("cipherText", null));
                bundle.putString("datetime", code.optString("datetime", null));
                AppUtil.startActivity(m_context, Gran_ScanLoginVMSClientActivity.class, bundle);
            } else {
                return false;
            }
            finish();
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putString("devid", text);
        AppUtil.startActivityForResult(this, Gran_ManualAddActivity.class, bundle, 1111);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the add screens closes the add chain; anything else scans again.
        if (requestCode == 1111 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }
}

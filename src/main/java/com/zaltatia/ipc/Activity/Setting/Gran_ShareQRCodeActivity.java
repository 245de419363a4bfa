/*
 * Shows a QR code for a device's ID and then saves or shares an image of it. onCreate binds the
 * layout's views, reads devid and isSaveMode from the intent and looks up the device;
 * setupSubviews then draws the code and the ID and wires the button. On click, share_qr_layout is
 * drawn onto a bitmap filled with the primary colour and written as a JPEG under FileUtil.logDir,
 * named by device ID. That file is then passed to the gallery in save mode, or to the share sheet
 * otherwise. An existing file with that name is reused without redrawing.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import app.binding.ActivityBinding;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.util.AppUtil;
import app.util.FileUtil;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Gran_ShareQRCodeActivity extends BaseActivity {
    public ActivityBinding binding;

    public DeviceInfo device = null;
    /**
     * When true, the title and the button read as save and a click puts the image in the gallery;
     * otherwise the click shares it.
     */
    public boolean saveMode = false;   // saveMode or shareMode

    /**
     * Compresses the bitmap to JPEG at quality 70 in memory, then writes all the bytes to path.
     * The file stream is closed in finally even if the write fails, and any IOException goes to
     * the caller.
     */
    public final void saveBitmap(Bitmap bitmap, String path) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        FileOutputStream fos = new FileOutputStream(path);
        try {
            fos.write(outputStream.toByteArray());
            outputStream.size();
            fos.flush();
        } finally {
            fos.close();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_share_qrcode, null, false);
        // bind the layout's required views, reporting the first one that is missing
        int missingId = R.id.share_button;
        Button button = (Button) l_2.Q(view, R.id.share_button);
        if (button != null) {
            RelativeLayout rootLayout = (RelativeLayout) view;
            missingId = R.id.qr_image;
            ImageView imageView = (ImageView) l_2.Q(view, R.id.qr_image);
            if (imageView != null) {
                missingId = R.id.qr_container;
                RelativeLayout container = (RelativeLayout) l_2.Q(view, R.id.qr_container);
                if (container != null) {
                    missingId = R.id.device_id_text;
                    TextView textView = (TextView) l_2.Q(view, R.id.device_id_text);
                    if (textView != null) {
                        binding = new ActivityBinding(rootLayout, button, rootLayout, imageView, container, textView);
                        setContentView(binding.getRoot());

                        Intent intent2 = getIntent();
                        // isSaveMode defaults to false, so an intent without it opens the share
                        // variant.
                        String devId = intent2.getStringExtra("devid");
                        saveMode = intent2.getBooleanExtra("isSaveMode", false);
                        applayCustomActionBar(getString(saveMode ? R.string.aw_save_title : R.string.conv_share));
                        translucentStatusBar();
                        device = DeviceManager.instance.findDevice(devId);
                        setupSubviews();
                        return;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);

        ((RelativeLayout) binding.container).setLayoutParams(containerParams);
        // The QR code encodes the device ID, which is also shown as text below it.
        Bitmap bitmap = AppUtil.createQrCode(m_context, device.deviceId);
        ((ImageView) binding.qrImage).setImageBitmap(bitmap);
        ((TextView) binding.deviceName).setText(device.deviceId);
        if (saveMode) {
            ((Button) binding.saveButton).setText(R.string.conv_save);
        }
        ((Button) binding.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The name depends only on the device ID, so a later click or visit reuses an
                // existing image instead of redrawing it.
                final String shareImg = FileUtil.logDir + "/share_" + device.deviceId + ".jpg";

                File file = new File(shareImg);
                if (file.exists() == false)
                {
                    ((Button) binding.saveButton).setVisibility(View.GONE);
                    View view2 = findViewById(R.id.share_qr_layout);
                    if (view2 != null) {
                        // The bitmap takes the layout's current size and is first filled pixel by
                        // pixel with the primary colour, so transparent parts of the layout come
                        // out in that colour in the JPEG.
                        Bitmap testBitmap = Bitmap.createBitmap(view2.getWidth(), view2.getHeight(), Bitmap.Config.ARGB_8888);
                        for (int i = 0; i < testBitmap.getWidth(); i ++){
                            for (int j = 0; j < testBitmap.getHeight(); j ++){
                                testBitmap.setPixel(i, j, m_context.getColor(R.color.primary));
                            }
                        }
                        Canvas canvas = new Canvas(testBitmap);
                        view2.draw(canvas);
                        try {
                            // If writing fails, any partial file is removed and nothing is saved
                            // or shared.
                            saveBitmap(testBitmap, shareImg);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            file.delete();
                            ((Button) binding.saveButton).setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    ((Button) binding.saveButton).setVisibility(View.VISIBLE);
                }

                if (saveMode) {
                    AppUtil.saveImageToGallery(m_context, new File(shareImg));
                    // Success is shown once saveImageToGallery returns, with no result checked.
                    showMessage(m_context, R.string.set_succ);
                }
                else {
                    // The single image path is passed as a one-item list, with share_image_title
                    // as the chooser title.
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(shareImg);
                    AppUtil.shareImages(m_context, images, getString(R.string.share_image_title));
                }
            }
        });
    }
}

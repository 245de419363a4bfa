/*
 * Builds and shows a QR code that hands the camera the Wi-Fi credentials, then waits on a UDP port
 * for the camera to report its device id. setupSubviews picks a random five-letter session code
 * and a random UDP port, and encodes them into the QR text with the SSID and password from
 * AppState, the time-zone offset and the phone's local IPv4 address. onCreate must call
 * setupSubviews before starting the shared UdpListener, because the listener's port and the
 * handler's code check read the values it sets. A matching UDP reply is stored in
 * AppState.instance.deviceId and stops the listener. The device id then either goes out as a
 * broadcast or opens Gran_BindingDeviceActivity, depending on whether the user already pressed
 * confirm.
 */
package com.zaltatia.ipc.Activity.Add;

import codec.ByteEncoder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;

import databinding.ConfigByQRCodeBinding;

import app.device.AppState;
import app.device.UdpListener;

import app.dialog.ConfigTypeDialog;

import logging.Logger;

import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Gran_ConfigByQRCodeActivity extends BaseActivity {

    public ConfigByQRCodeBinding binding;

    /**
     * Stays -1 until setupSubviews picks a port; onCreate copies it into the listener's
     * ReceiveThread after that call.
     */
    public int udpPort = -1;
    /**
     * Five upper-case letters chosen per screen; a UDP reply counts only if the text before
     * "&DID=" ends with them, so replies meant for another QR session are ignored.
     */
    public String randomCode;
    /**
     * Screen brightness read in onCreate before onStart forces the window to full brightness;
     * stays 0 if the setting could not be read.
     */
    public int originalBrightness = 1;
    /**
     * Set once Gran_BindingDeviceActivity has been opened, by the button or by the handler, so a
     * later device id is broadcast to it instead of opening it a second time.
     */
    public boolean confirmClicked = false;

    /**
     * Opens the binding screen with request code 1111 before the device has answered;
     * onActivityResult later handles its result.
     */
    public void confirmBtnAction(View sender) {
        confirmClicked = true;
        AppUtil.startActivityForResult(this, Gran_BindingDeviceActivity.class, null, 1111);
    }

    public void helpBtnAction(View sender) {
        ConfigTypeDialog configTypeDialog = new ConfigTypeDialog(m_context);
        configTypeDialog.dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        int brightness = 0;
        View view = layoutInflater.inflate(2131492898, null, false);
        // id of the first required view that could not be found
        int missingId = 2131296370;
        // Each lookup runs only if the previous view was found, and missingId is updated first, so
        // the exception at the end names the first absent view.
        Button button = (Button) l_2.Q(view, 2131296370);
        if (button != null) {
            missingId = 2131296639;
            ImageView imageView = (ImageView) l_2.Q(view, 2131296639);
            if (imageView != null) {
                missingId = 2131296690;
                RelativeLayout contentLayout = (RelativeLayout) l_2.Q(view, 2131296690);
                if (contentLayout != null) {
                    missingId = 2131297024;
                    TextView firstTextView = (TextView) l_2.Q(view, 2131297024);
                    if (firstTextView != null) {
                        missingId = 2131297029;
                        TextView secondTextView = (TextView) l_2.Q(view, 2131297029);
                        if (secondTextView != null) {
                            missingId = 2131297061;
                            TextView thirdTextView = (TextView) l_2.Q(view, 2131297061);
                            if (thirdTextView != null) {
                                binding = new ConfigByQRCodeBinding((RelativeLayout) view, button, imageView, contentLayout,
                                        firstTextView, secondTextView, thirdTextView);
                                setContentView(binding.getRoot());

                                // custom my title area
                                applayCustomActionBar("");

                                // translucent status bar
                                translucentStatusBar();

                                // read current screen brightness
                                ContentResolver resolver = m_context.getContentResolver();
                                // Settings.System.getInt throws if the value is not found; the
                                // exception is printed and brightness keeps its initial 0.
                                try {
                                    brightness = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                originalBrightness = brightness;
                                new StringBuilder("current bright is ").append(originalBrightness);

                                // Must run before the listener starts: it sets udpPort and
                                // randomCode, which the listener and handler below read.
                                setupSubviews();

                                new StringBuilder().append("will start udp port ").append(udpPort);

                                // start udp listener
                                UdpListener udpListener = UdpListener.getInstance();
                                // Runs on the looper of the thread that builds it, here the main
                                // thread; every path returns false.
                                Handler handler = new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        // Only message code 20 carries a received UDP payload; all
                                        // others are passed over.
                                        if (msg.what != 20) {
                                            return false;
                                        }
                                        new StringBuilder("received: ").append(msg.obj);
                                        // Once a device id is stored in AppState, further replies
                                        // are dropped, so repeated packets from the camera do not
                                        // start the binding screen twice.
                                        if (msg.obj == null || AppState.instance.deviceId != null) {
                                            // already received or invalid.
                                            return false;
                                        }
                                        // Example: with randomCode "QWERT", the payload
                                        // "...QWERT&DID=ABC123" splits into "...QWERT" and
                                        // "ABC123", and "ABC123" becomes the device id; a payload
                                        // without "&DID=" gives one part and is ignored.
                                        String[] tmps = ((String) msg.obj).split("&DID=");
                                        if (tmps.length < 2) {
                                            return false;
                                        }
                                        String deviceID = tmps[1];
                                        if (!tmps[0].endsWith(randomCode)) {
                                            return false;
                                        }
                                        // Set before the listener stops so the null check above
                                        // rejects any message that is already queued.
                                        AppState.instance.deviceId = deviceID;
                                        UdpListener udpListener = UdpListener.getInstance();
                                        // Clearing running and dropping the reference lets a later
                                        // onCreate start a fresh ReceiveThread on a new port.
                                        if (udpListener.receiveThread != null) {
                                            udpListener.receiveThread.running = false;
                                            udpListener.receiveThread = null;
                                        }
                                        // If the binding screen is already open, the id reaches it
                                        // by broadcast action "g_qrcodeFindDeviceIntentAction"
                                        // with extra "devid"; otherwise the binding screen is
                                        // opened here.
                                        if (confirmClicked) {
                                            Intent intent = new Intent();
                                            intent.setAction("g_qrcodeFindDeviceIntentAction");
                                            intent.putExtra("devid", deviceID);
                                            m_context.sendBroadcast(intent);
                                        } else {
                                            confirmClicked = true;
                                            AppUtil.startActivityForResult(
                                                    Gran_ConfigByQRCodeActivity.this,
                                                    Gran_BindingDeviceActivity.class,
                                                    null,
                                                    1111);
                                        }
                                        return false;
                                    }
                                });
                                int port = udpPort;
                                // The handler is replaced in every case, but a ReceiveThread that
                                // already exists is kept with the port it was started on, so a new
                                // thread is started only when none is running.
                                udpListener.handler = handler;
                                if (udpListener.receiveThread == null) {
                                    (udpListener.receiveThread = udpListener.new ReceiveThread(port)).start();
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns missingId into a
        // readable resource name.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 255 × (1/255) gives about 1.0, the window's maximum brightness, which makes the QR code
        // easier for the camera to read; this runs on every onStart.
        params.screenBrightness = Float.valueOf(255) * (1f / 255f);
        window.setAttributes(params);
    }

    @Override
    public final void willReturnBack() {
        // stop udp listen
        UdpListener udpListener = UdpListener.getInstance();
        // Stops the same listener in the same way as the handler does when leaving the screen, so
        // no thread keeps receiving for a closed screen.
        if (udpListener.receiveThread != null) {
            udpListener.receiveThread.running = false;
            udpListener.receiveThread = null;
        }
        super.willReturnBack();
    }

    @Override
    public final void setupSubviews() {
        Context context = this.m_context;
        // set position
        RelativeLayout.LayoutParams rlp;
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int topOffset1 = StatusBarUtil.getDefaultTopOffset(context);
        rlp.setMargins(0, topOffset1, 0, 0);
        ((RelativeLayout) binding.contentLayout).setLayoutParams(rlp);

        TimeZone tz = TimeZone.getDefault();
        // Offset in minutes from UTC, daylight saving included; for example UTC+8 gives 480, and
        // zones west of UTC give negative values.
        int offset = tz.getOffset(System.currentTimeMillis()) / (1000 * 60);

        Random random = new SecureRandom();

        // nextInt(25) returns 0 to 24, so each character is 65 to 89, that is 'A' to 'Y'.
        randomCode = String.format(Locale.ENGLISH, "%c%c%c%c%c",
                random.nextInt(25) + 65,
                random.nextInt(25) + 65,
                random.nextInt(25) + 65,
                random.nextInt(25) + 65,
                random.nextInt(25) + 65
        );

        String localIP;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // the address is stored with its first octet in the lowest byte
                localIP = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
                        + (ipAddress >> 24 & 0xff);
            } catch (Exception e) {
                localIP = "";
            }
        } else {
            localIP = "";
        }

        String[] splits = localIP.split("\\.");
        localIP = String.format(Locale.ENGLISH, "%02X%02X%02X%02X",
                Integer.parseInt(splits[3]),
                Integer.parseInt(splits[2]),
                Integer.parseInt(splits[1]),
                Integer.parseInt(splits[0])
        );

        // nextInt(50000) gives 0 to 49999, and values up to 2000 are raised by 2000, so the port
        // falls between 2000 and 49999; 5555 and 5556 are drawn again.
        do {
            udpPort = random.nextInt(50000);
            if (udpPort <= 2000) {
                udpPort += 2000;
            }
        } while (udpPort == 5555 || udpPort == 5556);

        String connector = "&";
        // The payload has the form "S=<ssid>&P=<password>&T=<offset>&K=<code>&A=<ip>+<port>". The
        // SSID and password bytes pass through ByteEncoder, and the port is low byte first, so
        // port 4660 (0x1234) is written "3412".
        String text = String.format(Locale.ENGLISH,
                "S=%s" + connector + "P=%s" + connector + "T=%s" + connector + "K=%s" + connector + "A=%s" + "+" + "%s",
                new String(ByteEncoder.INSTANCE.encode(AppState.instance.ssid.getBytes())),
                new String(ByteEncoder.INSTANCE.encode(AppState.instance.password.getBytes())),
                Integer.valueOf(offset).toString(),
                randomCode,
                localIP,
                String.format(Locale.ENGLISH, "%02X%02X", udpPort & 0x00FF, udpPort >> 8 & 0x00FF)
        );

        // If no bitmap comes back, the layout's own image stays in place.
        Bitmap bitmap = AppUtil.createQrCode(m_context, text);
        if (bitmap != null) {
            ((ImageView) binding.imageView).setImageBitmap(bitmap);
        }

        ((TextView) binding.helpText).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive custom codes are
        // passed on. These are returned to the caller before this screen closes, which unwinds
        // each screen that launched the next one with code 1111.
        if (resultCode > 0) {
            if (requestCode == 1111) {
                setResult(resultCode);
                finish();
            }
        }
    }
}

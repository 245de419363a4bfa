/*
 * Static Android helpers covering permission checks, the app settings page, message dialogs,
 * duration and version strings, IPv4 checks, QR bitmaps, the Wi-Fi SSID, file URIs and sharing,
 * gallery export, activity launches and bottom sheets. The methods share no state; no method here
 * reads or writes the public initialized flag. saveImageToGallery uses FileUtil to spot video
 * names and to copy files on older platforms. shareImages builds its content URIs through
 * getFileUri. Every method that shows UI, reads the package, or touches storage or Wi-Fi needs a
 * live Context from the caller.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import app.dialog.IndexClickListener;
import app.dialog.MessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtil {

    /**
     * Public mutable flag; no method in this class reads or writes it.
     */
    public static boolean initialized = false;
    /**
     * True only when the result is PERMISSION_DENIED, so a granted permission yields false.
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Targets the system details page of this app's own package; NEW_TASK lets a non-Activity
     * context start it.
     */
    public static void openAppSettings(final Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);

        context.startActivity(intent);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, e.g. 3725 gives 1 h, 125 s left
     * gives 2 min, 5 s, so "01:02:05". Hours are not wrapped at 24, so 90000 gives "25:00:00", and
     * a negative input gives "00:00:00". Locale.ENGLISH keeps the digits ASCII on every device
     * locale.
     */
    public static String formatDuration(int duration) {
        String result = "00:00:00";
        if (duration >= 0) {
            int hour = duration / 3600;
            int minutes = (duration % 3600) / 60;
            int seconds = duration % 60;
            result = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minutes, seconds);
        }
        return result;
    }

    public static void showDialog(final Context context, String title, String hint, final IndexClickListener listener) {
        // The anonymous listener forwards the clicked index and swallows it when the caller passed
        // null.
        MessageDialog.Builder builder = new MessageDialog.Builder(context, hint, new IndexClickListener() {
            @Override
            public void didClickedIndex(int index) {
                if (listener != null)
                    listener.didClickedIndex(index);
            }
        });
        Dialog dialog = builder.show();
        dialog.show();
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user must press its
     * single button, whose label comes from a string resource. ClickListenerWrapper lets listener
     * be null.
     */
    public static void showNonCancelableDialog(final Context context, String title, String hint, final IndexClickListener listener) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context, title, hint, context.getString(2131820725),
                new ClickListenerWrapper(listener));
        Dialog dialog = builder.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Like showDialog but with caller-supplied confirm and cancel labels; the listener gets the
     * index of the pressed button.
     */
    public static void showDialogWithButtons(final Context context, String title, String hint, String okTitle,
                                             String cancelTitle, final IndexClickListener listener) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context, title, hint, okTitle, cancelTitle, new IndexClickListener() {
            @Override
            public void didClickedIndex(int buttonIndex) {
                if (listener != null)
                    listener.didClickedIndex(buttonIndex);
            }
        });
        Dialog dialog = builder.show();
        dialog.show();
    }

    public static boolean isValidIp(String ip) {
        boolean ret = false;
        String regex = "^([1-9]|([1-9][0-9])|(1[0-9][0-9])|(2[0-4][0-9])|(25[0-5]))(\\.([0-9]|([1-9][0-9])|(1[0-9][0-9])|(2[0-4][0-9])|(25[0-5]))){3}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(ip);
        ret = matcher.find();
        return ret;
    }

    /**
     * Encodes str as a square QR code whose side equals the screen width in pixels, with UTF-8
     * text and a one-module quiet zone. Any encoding or allocation exception returns null instead
     * of a bitmap.
     */
    public static Bitmap createQrCode(Context context, String str) {
        Bitmap bitmap = null;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = metrics.widthPixels;

        try {
            Hashtable<EncodeHintType, String> hintTypeStringHashtable = new Hashtable<>();
            hintTypeStringHashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hintTypeStringHashtable.put(EncodeHintType.MARGIN, "1");//边框距
            com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, size, size, hintTypeStringHashtable);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major fill at index y*size+x: dark modules become opaque black and light
                    // ones opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Builds "V<name>(<code>)", e.g. versionName 1.2.3 and code 45 give "V1.2.3(45)". From API 28
     * the long version code is read, because the int versionCode field is deprecated there. A
     * failed lookup yields an empty string.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                PackageManager manager = context.getPackageManager();
                PackageInfo info;
                try {
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                    String appVersionName = "V%s(%d)";
                    version = String.format(Locale.ENGLISH, appVersionName, info.versionName, info.getLongVersionCode());
                } catch (Exception e) {
                    version = "";
                    e.printStackTrace();
                }
            } else {
                PackageManager manager = context.getPackageManager();
                PackageInfo info;
                try {
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                    String appVersionName = "V%s(%d)";
                    version = String.format(Locale.ENGLISH, appVersionName, info.versionName, info.versionCode);
                } catch (Exception e) {
                    version = "";
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }

        return version;
    }

    /**
     * Returns the package versionName as stored, so a package without one returns null; a failed
     * lookup returns an empty string.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                PackageManager manager = context.getPackageManager();
                PackageInfo info;
                try {
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                    version = info.versionName;
                } catch (Exception e) {
                    version = "";
                    e.printStackTrace();
                }
            } else {
                PackageManager manager = context.getPackageManager();
                PackageInfo info;
                try {
                    info = manager.getPackageInfo(context.getPackageName(), 0);
                    version = info.versionName;
                } catch (Exception e) {
                    version = "";
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }

        return version;
    }

    /**
     * Reads the SSID of the current connection through WifiManager. The platform reports "<unknown
     * ssid>" when the name is hidden or unavailable to the app, which triggers the lookup among
     * configured networks.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        int state = wifiManager.getWifiState();
        String ssid = null;

        WifiInfo conInfo = wifiManager.getConnectionInfo();
        if (conInfo != null)
            ssid = conInfo.getSSID();
        new StringBuilder("ssid is ").append(ssid == null ? "null" : ssid);
        // A hidden SSID is looked up among the configured networks by network id
        if (ssid.equals("<unknown ssid>")) {
            int netId = conInfo.getNetworkId();
            List wifiConfiguration = wifiManager.getConfiguredNetworks();
            Iterator it = wifiConfiguration == null ? null : wifiConfiguration.iterator();
            while (it != null && it.hasNext()) {
                WifiConfiguration wc = (WifiConfiguration) it.next();
                if (wc.networkId == netId) {
                    ssid = wc.SSID;
                    break;
                }
            }
        }
        // The platform wraps UTF-8 SSIDs in double quotes, so the first and last characters are
        // dropped, e.g. "\"Home\"" becomes "Home".
        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        new StringBuilder("ssid is ").append(ssid == null ? "null" : ssid);
        return ssid;
    }

    public static Uri getFileUri(Context context, String path) {
        if (context == null || path == null || path.equals(""))
            return null;
        Uri uri;

        File file = new File(path);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Concatenates every line without separators, so "a\nb" becomes "ab", decoding with the
     * platform default charset. A read error returns whatever was read before it. Closing the
     * reader also closes is.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException readError) {
            ;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException closeError) {
                ;
            }

        }
        return sb.toString();
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance of cls and drops the activities above
     * it. NEW_TASK allows a non-Activity context. A null context does nothing.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        if (null != context) {
            Intent intent = new Intent();
            intent.setClass(context, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            if (null != bundle) {
                intent.putExtras(bundle);
            }

            context.startActivity(intent);
        }
    }

    /**
     * Launches without extra flags; the result returns to activity's onActivityResult with
     * requestCode. A null activity does nothing.
     */
    public static void startActivityForResult(Activity activity,
                                              Class<?> cls, Bundle bundle, int requestCode) {
        if (null != activity) {
            Intent intent = new Intent();
            intent.setClass(activity, cls);

            if (null != bundle) {
                intent.putExtras(bundle);
            }

            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void saveImageToGallery(Context context, File file) {
        // The MIME type is guessed from the file name only and may be null for an unknown
        // extension.
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        file.getName();
        // On Android Q and later, scoped storage requires a MediaStore row under DCIM, in the
        // video table for video extensions and the image table otherwise, before the bytes are
        // streamed into it. If the insert returns null, the method returns quietly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = file.getName();
            ContentValues values = new ContentValues();
            values.put(Media.DISPLAY_NAME, fileName);
            values.put(Media.MIME_TYPE, mimeType);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = null;
            if(FileUtil.isVideoFile(file.getName())) {
                values.put(Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
            }

            if(uri == null) {
                return;
            }

            try (OutputStream os = resolver.openOutputStream(uri);
                 FileInputStream fileInputStream = new FileInputStream(file)) {
                FileUtils.copy(fileInputStream, os);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the half-written row so the gallery does not list an empty or broken
                // entry.
                resolver.delete(uri, null, null);
            }
        } else {
            // Before Q, the file is copied directly into the public DCIM folder, or into
            // DCIM/Camera when that exists. The media scan then makes it visible to gallery apps.
            // The extra slash in cameraDir is harmless because File normalises repeated
            // separators.
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            if(!dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }

            File dcim = new File(dir);
            if(!dcim.exists()) {
                dcim.mkdirs();
            }

            String cameraDir = dir + "/Camera";
            File shareDir = new File(cameraDir);
            if(shareDir.exists()) {
                dir = cameraDir;
            }

            String save2Path = dir + "/" + file.getName();
            File file2 = new File(save2Path);
            FileUtil.copyFile(file, file2);
            MediaScannerConnection.scanFile(context, new String[]{file2.getPath()}, null, null);
        }

    }

    /**
     * paths must be non-empty. More than one path sends ACTION_SEND_MULTIPLE with the whole URI
     * list, and one path sends ACTION_SEND with that URI. The grant flags let the chosen app open
     * the FileProvider URIs.
     */
    public static void shareImages(Context context, ArrayList<String> paths, String title) {
        paths.toString();
        Intent   shareIntent   = new Intent();
        ArrayList<Uri> mArrayUri = new ArrayList<>();
        for(String path : paths) {
            mArrayUri.add(getFileUri(context, path));
        }
        if(mArrayUri.size()>1)
        {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mArrayUri);
        }else {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, mArrayUri.get(0));
        }

        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Shows layout in a Material bottom sheet and makes the design_bottom_sheet container
     * transparent, so the layout's own background and corners show. The dialog is returned so the
     * caller can find views in it and dismiss it.
     */
    public static BottomSheetDialog showBottomSheet(final Context context, @LayoutRes int layout,boolean canOutsideTouch) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.setCanceledOnTouchOutside(canOutsideTouch);
        FrameLayout bottomSheet = bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        bottomSheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.show();
        return bottomSheetDialog;
    }
}

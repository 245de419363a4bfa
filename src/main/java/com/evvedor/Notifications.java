/*
 * Turns an incoming push message into a stored device event and a system notification.
 * showNotifications decodes a '#'-separated message, which may be Base64, into an EventRecord. It
 * then looks the device id up in the registry's cloud or local device map and inserts a row into
 * DevMessageTable only for a known device. After a successful insert an AsyncTask calls
 * downloadSPSFile off the main thread, then builds the notification text on the main thread and
 * calls doShowFCMNotification. getInstance shares one instance, whose Context is the one passed on
 * the first call.
 */
package com.evvedor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.cs2.sps.SPS_API;
import com.zaltatia.ipc.Activity.Message.Gran_Push2Activity;
import com.zaltatia.ipc.Activity.Message.Gran_PushActivity;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;

import androidx.core.app.NotificationCompat;


import app.util.DevMessageDbHelper;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.EventRecord;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Locale;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringBuilders;

public class Notifications {
    private static final String TAG = "FCMNotification";
    /**
     * Filled by the first getInstance call; later calls return it whatever Context they pass.
     */
    private static Notifications notifications;
    private String className = "AiPN.Notifications";
    /**
     * Used for system services, resources, shared preferences and PendingIntents by the instance
     * methods.
     */
    private Context context;

    public Notifications(Context context) {

        this.context = context;
    }


    /**
     * Streams the body of a GET on winPath into dstName in 2048-byte chunks and returns the file's
     * length afterwards, or 0 when the request or stream setup throws.
     */
    private static long doDownloadHttpFile(String dstName, String winPath){
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(winPath);

        Request request = requestBuilder.build();
        try {
            Response resp = httpClient.newCall(request).execute();
            InputStream halfInStream = null;

            FileOutputStream out = null;
            File file = new File(dstName);
            try {
                halfInStream = resp.body().source().inputStream();
                // Opened in append mode, so an existing file grows rather than being replaced.
                out = new FileOutputStream(file, true);
                byte[] filebyte = new byte[2048];
                int len = 0;
                try {
                    // A read error inside the loop is caught here, so the bytes already written
                    // are still flushed and counted.
                    while ((len = halfInStream.read(filebyte)) != -1){
                        out.write(filebyte, 0 ,len);

                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }

                out.flush();
                Logger.info(TAG,file.getName() + " download size " + file.length());
                // This is the on-disk size, which includes any bytes the file held before this
                // call.
                return file.length();


            }catch (Exception e) {
                e.printStackTrace();

            }finally {
                out.close();
                halfInStream.close();
            }


        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Saves the SPS file described by the JSON in spsInfo (DLInfo, FileName, FileSize) to
     * filePath. It first asks SPS_API to fill a FileSize-byte buffer and writes it on status 0,
     * otherwise it falls back to HTTP. A null spsInfo, a negative size, an unallocatable buffer or
     * a JSON error ends it without writing.
     */
    public static void downloadSPSFile(String filePath,String spsInfo){

        if(spsInfo == null){
            return;
        }
        try {
            JSONObject json = new JSONObject(spsInfo);
            String dlInfo = json.getString("DLInfo");
            String fileName = json.getString("FileName");
            int fileSize = json.getInt("FileSize");
            if (fileSize < 0) {
                Logger.warn(TAG, "sps filename: " + fileName + " invalid filesize " + fileSize);
                return;
            }
            byte[] buffer;
            try {
                // FileSize comes from the message, so an allocation failure is caught and the
                // image is skipped instead of ending the process.
                buffer = new byte[fileSize];
            } catch (OutOfMemoryError e) {
                Logger.warn(TAG, "sps filename: " + fileName + " filesize " + fileSize + " cannot be allocated");
                return;
            }
            // A one-element array lets the download call report how many bytes it filled; the
            // write below uses that count, not FileSize.
            int[] bufferSize={fileSize};
            int ret=SPS_API.CS2_SPS_Download(dlInfo, "CS2_AiPN__SPSKEY",fileName,buffer,bufferSize, (char) 0);
            Logger.warn(TAG, "sps filename: " + fileName+ " ret " + ret);
            if(ret!=0)
            {
                // Fall back to a plain HTTP download from the host named in DLInfo
                int loadCount = 2;
                String url = "http://" + dlInfo.substring(2).split("Port")[0] + "/" + fileName;
                Logger.info(TAG, "http download sps filename: "+url);
                // loadCount starts at 2 and is decremented in the test, so the body runs at most
                // twice, seeing 1 and then 0.
                while (loadCount-- > 0) {
                    try {
                        Logger.info(TAG, "loadCount " + loadCount + " will download " + url);
                        URL url2 = new URL(url);
                        try (ReadableByteChannel rbc = Channels.newChannel(url2.openStream());
                             FileOutputStream fos = new FileOutputStream(filePath)) {
                            // Long.MAX_VALUE copies until the stream ends; each attempt reopens
                            // filePath without append, so earlier content is replaced.
                            fos.getChannel().transferFrom(rbc, 0L, Long.MAX_VALUE);
                        }
                        File file = new File(filePath);
                        long fl = file.length();
                        Logger.info(TAG, "http download sps: " + fileName + " succeed. and file size is " + fl);
                        // Stops when the size matches FileSize or on the last attempt, so the
                        // final attempt's file is kept even when its size differs; otherwise the
                        // file is deleted and fetched again.
                        if (fl == fileSize || loadCount <= 0) {
                            break;
                        }
                        Logger.warn(TAG, fileName + " sps filesize is " + fileSize + " downloaded size is " + fl + " try to download again.");
                        file.delete();
                    } catch (Exception e) {
                        Logger.info(TAG, "http download sps: " + fileName + " exception " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
            else {
                    try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
                        // Writes only the bytes the download reported, which may be fewer than the
                        // buffer holds.
                        fos.write(buffer, 0, bufferSize[0]);
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Notifications getInstance(Context context) {
        if (notifications == null)
            notifications = new Notifications(context);
        return notifications;
    }

    /**
     * Posts a notification that opens a push activity with the device id and SPS file path as
     * extras. notifyId must parse as an int; it is both the PendingIntent request code and the
     * notification id, so distinct ids keep separate notifications and intents, while a
     * non-numeric id throws NumberFormatException.
     */
    public void doShowFCMNotification(String notifyId, String devId, String spsFilePath, String deviceName, String message) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
        Intent intent = new Intent();
        intent.putExtra("devid", devId);
        intent.putExtra("spsFilePath", spsFilePath);
        // Gran_Push2Activity is the target while Gran_PushActivity.notificationHandled is false;
        // in every other case Gran_PushActivity is, the last two branches doing the same thing.
        if (!Gran_PushActivity.notificationHandled) {
            Logger.warn(TAG, "notification with push 2");
            intent.setClass(this.context, Gran_Push2Activity.class);
        } else if (!Gran_Push2Activity.notificationHandled) {
            Logger.warn(TAG, "notification with push 1");
            intent.setClass(this.context, Gran_PushActivity.class);
        } else {
            Logger.warn(TAG, "notification with push 1");
            intent.setClass(this.context, Gran_PushActivity.class);
        }
        int i = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent;
        // Different PendingIntent flag values are passed above API 30 and at or below it.
        if (i > 30) {
            pendingIntent = PendingIntent.getActivity(this.context, Integer.parseInt(notifyId), intent, 335544320);
        } else {
            pendingIntent = PendingIntent.getActivity(this.context, Integer.parseInt(notifyId), intent, 134217728);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), 2131624176);
        // From API 26 the channel is created on each call before the compat builder refers to it
        // by the same id.
        if (i >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("Notrika", "Notrika", 4);
            notificationChannel.enableVibration(true);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this.context, "Notrika");
            compatBuilder.setSmallIcon(2131624176);
            compatBuilder.setLargeIcon(bitmap);
            compatBuilder.setContentIntent(pendingIntent);
            compatBuilder.setTicker(deviceName);
            compatBuilder.setContentTitle(message);
            compatBuilder.setContentText(deviceName);
            compatBuilder.setAutoCancel(true);
            notificationManager.notify(Integer.parseInt(notifyId), compatBuilder.build());
        } else {
            // Below API 26 the framework builder is used; the setDefaults call after the chain
            // replaces the value set inside it.
            Notification.Builder builder = new Notification.Builder(this.context);
            builder.setSmallIcon(2131624176)
                    .setLargeIcon(bitmap)
                    .setDefaults(-1)
                    .setPriority(1)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(deviceName)
                    .setContentText(deviceName)
                    .setContentTitle(message);
            builder.setDefaults(2);
            Notification notification = builder.build();
            notificationManager.notify(Integer.parseInt(notifyId), notification);
        }
    }

    /**
     * The message is plain text when it holds both DID= and MT=, otherwise Base64 whose decoded
     * text has brackets and double quotes removed; either way it is split on '#' into KEY=value
     * fields.
     */
    public void showNotifications(String message, String spsInfo, String params, boolean flag) {
        final EventRecord msgModel = new EventRecord(this.context);
        // Current milliseconds minus the first four digits; 1234567890123 gives 567890123, nine
        // digits that fit the Integer.parseInt done when the notification is shown.
        String identify = Long.valueOf(System.currentTimeMillis()).toString().substring(4);
        // Plain messages carry "DID=" and "MT="; anything else is Base64 encoded
        String decoded = (message.contains("DID=") && message.contains("MT="))
                ? message
                : new String(Base64.decode(message.getBytes(), 0)).replace("[", "").replace("]", "").replace("\"", "");
        String[] fields = decoded.split("#");
        msgModel.identify = identify;
        // Each field is tested against every prefix, and the value is the text between the first
        // and second '='; a non-numeric value for MT, ET, CH, RT or RN throws out of this method.
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.startsWith("MT="))
                msgModel.mainEventType = Integer.parseInt(field.split("=")[1]);
            if (field.startsWith("TM=")) {
                String[] timeParts = field.split("TM=");
                // Keeps the text after the last "TM=", removes '+' and 'T' and takes 14
                // characters, so a shorter remainder throws StringIndexOutOfBoundsException; the
                // result is passed with the two date patterns to the l_2 helpers.
                String time = timeParts[timeParts.length - 1].replace("+", "").replace("T", "").substring(0, 14);
                msgModel.dateTime = androidx.appcompat.widget.l_2.y0(androidx.appcompat.widget.l_2.z0(time, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");
            }
            if (field.startsWith("DID=")) {
                // The device id runs from after "DID=" to the first comma.
                msgModel.devId = field.split("DID=")[1].split(",")[0];
            }
            if (field.startsWith("ET=")) {
                msgModel.eventType = Integer.parseInt(field.split("=")[1]);
            }
            if (field.startsWith("CH=")) {
                msgModel.channel = Integer.parseInt(field.split("=")[1]);
            }
            if (field.startsWith("RT=")) {
                msgModel.resourceType = Integer.parseInt(field.split("=")[1]);
            }
            if (field.startsWith("RN=")) {
                msgModel.resourceId = Integer.parseInt(field.split("=")[1]);
                continue;
            }
            // Both RN= and a param= JSON with record_id set resourceId, so whichever field comes
            // later in the message wins.
            if (field.startsWith("param=")) {
                String param = field.split("param=")[1];
                if (param.contains("record_id"))
                    try {
                        JSONObject json = new JSONObject(param);
                        msgModel.resourceId = json.getLong("record_id");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
            }
        }
        // These fields are reset before parseParams(params) runs on the same object.
        msgModel.locArgs = params != null ? params : "";
        msgModel.eventParam = "";
        msgModel.extraParam = "";
        msgModel.spsFileName = "";
        if (spsInfo != null)
            try {
                JSONObject json = new JSONObject(spsInfo);
                // The stored name is FileName with ".jpg" added; a JSON error leaves it empty.
                msgModel.spsFileName = json.getString("FileName") + ".jpg";
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        msgModel.parseParams(params);
        String devId = msgModel.devId;
        DeviceManager2 registry = DeviceManager.instance.registry;
        HashMap devices;
        DeviceInfo device;
        // The map searched follows registry.remoteMode, cloudDevices when remote and localDevices
        // otherwise; a null id, a null map or an absent key all mean no device.
        if (devId != null && (devices = registry.remoteMode ? registry.cloudDevices : registry.localDevices) != null && devices.containsKey(devId)) {
            device = (DeviceInfo) devices.get(devId);
        } else {
            device = null;
        }
        // Only messages for known devices are stored and shown
        if (device == null) {
            return;
        }
        SQLiteDatabase database=DevMessageDbHelper.getInstance(Gran_BasicApplication.appContext).getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("identify", msgModel.identify);
        contentValues.put("datetime", msgModel.dateTime);
        contentValues.put("devid", msgModel.devId);
        contentValues.put("channel", Integer.valueOf(msgModel.channel));
        contentValues.put("maineventtype", Integer.valueOf(msgModel.mainEventType));
        contentValues.put("eventtype", Integer.valueOf(msgModel.eventType));
        contentValues.put("resourcetype", Integer.valueOf(msgModel.resourceType));
        contentValues.put("resourceid", Long.valueOf(msgModel.resourceId));
        contentValues.put("spsfilename", msgModel.spsFileName);
        contentValues.put("locargs", msgModel.locArgs);
        // New rows start with readflag and delflag at 0.
        contentValues.put("readflag", Integer.valueOf(0));
        contentValues.put("delflag", Integer.valueOf(0));
        long insertId = -1L;
        try {
            // insert returns -1 on failure and the catch leaves insertId at -1, so in both cases
            // no download or notification follows.
            insertId = database.insert("DevMessageTable", null, contentValues);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (insertId < 0L)
            return;
        (new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                Notifications.downloadSPSFile(msgModel.getSpsFilePath(), spsInfo);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                File file = new File(msgModel.getSpsFilePath());
                StringBuilders.of("是否存在消息图片：").append(file.exists());
                Context context = Notifications.this.context;
                String devId = msgModel.devId;
                String alias = "";
                if (devId != null) {
                    // The APPPreference entry is JSON keyed by device id; a missing entry, missing
                    // key or bad JSON leaves alias empty, and the device id is shown instead.
                    String aliasInfo = context.getSharedPreferences("APPPreference", 0).getString("g_aliasInfoKey", null);
                    if (aliasInfo != null)
                        try {
                            JSONObject json = new JSONObject(aliasInfo);
                            if (json.has(devId))
                                alias = json.getString(devId);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    new StringBuilder().append("devid = ").append(devId).append(" alias = ").append(alias);
                }
                String deviceName = alias.length() <= 0 ? msgModel.devId : alias;
                String content;
                // Event types 205 and 206 build the text from date, eventParam and description,
                // 205 adding extraParam; other types fill a string resource format with date and
                // description.
                if (msgModel.eventType == 205) {
                    content = String.format(Locale.ENGLISH, "%s %s %s %s", msgModel.dateTime, msgModel.eventParam, msgModel.getEventDescription(), msgModel.extraParam);
                } else if (msgModel.eventType == 206) {
                    content = String.format(Locale.ENGLISH, "%s %s %s", msgModel.dateTime, msgModel.eventParam, msgModel.getEventDescription());
                } else {
                    Locale locale = Locale.ENGLISH;
                    String format = Notifications.this.context.getString(2131820942);
                    content = String.format(locale, format, msgModel.dateTime, msgModel.getEventDescription());
                }

                // identify doubles as the notification id, so each stored message gets its own
                // notification.
                Notifications.this.doShowFCMNotification(msgModel.identify, msgModel.devId, msgModel.getSpsFilePath(), deviceName, content);}
        }).execute(new Void[0]);



    }
}

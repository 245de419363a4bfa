/*
 * Handles uncaught exceptions by showing a crash toast, saving a crash report file, then closing
 * all activities and killing the process. The shared instance's context must be assigned before a
 * crash, since the report reads system services, resources and package data through it.
 * dumpExceptionToSDCard assembles the report, with is64BitRuntime and getInternalFreeInfo
 * supplying the runtime and storage lines.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;

import androidx.appcompat.widget.l_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;

final public class ContextHolder implements Thread.UncaughtExceptionHandler {
    /**
     * Eagerly created shared instance; getContext returns its context field.
     */
    public static ContextHolder instance = new ContextHolder();
    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;
    // 崩溃日志保存目录
    public String logDir = FileUtil.photoDir;

    public static Context getContext() {
        return instance.context;
    }

    /**
     * uncaughtException 回调函数
     */

    @Override
    final public void uncaughtException(Thread thread, Throwable ex) {
        boolean handled = false;
        // The toast thread runs while the report is being written.
        if (ex != null) {
            new ToastThread(this).start();
            dumpExceptionToSDCard(context, ex);
            handled = true;
        }
        //如果自定义的没有处理则让系统默认的异常处理器来处理
        if (!handled && defaultHandler != null) {
            // Reached only when ex is null and a previous handler is set; a non-null ex always
            // marks it handled.
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 2 s pause lets the toast show; the later 1 s pause lets activities finish
                // before the process is killed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            Gran_BasicApplication.getInstance().finishAllActivities();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Report order: storage, memory, build and app properties, runtime bitness, a dashed
     * separator, then stack traces.
     */
    private void dumpExceptionToSDCard(Context context, Throwable ex) {
        StringBuffer sb = new StringBuffer();
        String freeSize = getInternalFreeInfo(context);
        sb.append("\n内置存储:" + freeSize);

        ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        mAm.getMemoryInfo(memInfo);//内存信息
        long totalSize = memInfo.totalMem;
        long freeSize1 = memInfo.availMem;
        sb.append("\nARM信息:" + String.format(Locale.ENGLISH, "可用/总共:%s/%s", Formatter.formatFileSize(context, freeSize1), Formatter.formatFileSize(context, totalSize)));


        sb.append("\n" + "厂商名称:" + Build.MANUFACTURER);//厂商名称
        sb.append("\n" + "系统语言:" + Locale.getDefault().getLanguage());//系统语言
        sb.append("\n" + "手机品牌:" + Build.BRAND);//手机品牌
        sb.append("\n" + "手机型号:" + Build.MODEL);//手机型号
        sb.append("\n" + "系统版本:" + Build.VERSION.RELEASE);//系统版本
        sb.append("\n" + "SDK版本:" + Build.VERSION.SDK_INT);//SDK版本
        sb.append("\n" + "APP名称:" + context.getString(R.string.app_name));//APP名称
        sb.append("\n" + "APP包名:" + context.getPackageName());//APP包名
        sb.append("\n" + "APP版本:" + AppUtil.getAppVersion(context));//APP版本

        // Prints armv7 whenever is64BitRuntime returns false, including when its check fails.
        sb.append("\n"+"arm:"+(is64BitRuntime() ? "arm64" : "armv7"));
        sb.append("\n-----------------------------\n");


        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the full trace, each cause in the chain is printed again on its own.
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();// 记得关闭

        // 保存文件
        sb.append(writer.toString());
        try {
            String time = l_2.y0(new Date(), "yyyyMMddHHmmss");
            // The name is joined to logDir with no separator added, so logDir needs a trailing one
            // for the file to land inside it.
            String fileName = "Crash" + time + ".log";
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(logDir + fileName);
            fos.write(sb.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
        }
    }

    // 通过 VMRuntime 反射判断当前运行时是否为 64 位
    private boolean is64BitRuntime() {
        // Asks the runtime by reflection whether it is 64-bit; any exception or non-Boolean result
        // gives false.
        try {
            Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
            Method getRuntime = vmRuntime.getDeclaredMethod("getRuntime");
            if (getRuntime == null) {
                return false;
            }
            Object runtime = getRuntime.invoke(null);
            if (runtime == null) {
                return false;
            }
            Method is64Bit = vmRuntime.getDeclaredMethod("is64Bit");
            if (is64Bit == null) {
                return false;
            }
            Object result = is64Bit.invoke(runtime);
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns "available/total" for the first volume path, or the fixed no-SD-card text when
     * external storage is unmounted or no path was found.
     */
    private String getInternalFreeInfo(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String path = null;
        try {
            // If the reflective call fails or returns null, the exception is printed and path
            // stays null.
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths", null);
            String[] paths = (String[]) (getVolumePaths.invoke(sm, null));
            // 取第一个存储路径
            if (paths.length > 0) {
                path = paths[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean mIsLoding = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        String storageInfo = "无外置SD卡";
        if (mIsLoding && path != null && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            StatFs statFs = new StatFs(file.getPath());

            long blockCount = statFs.getBlockCountLong();
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getAvailableBlocksLong();

            // Example: 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes before
            // formatting.
            long avaiableSize = blockSize * availableBlocks;
            long totalSize = blockCount * blockSize;
            String total = Formatter.formatFileSize(context, totalSize);
            String avaible = Formatter.formatFileSize(context, avaiableSize);

            storageInfo = String.format(Locale.ENGLISH, "可用/总共:%s/%s", avaible, total);
        }
        return storageInfo;
    }
}

/*
 * Appends time-stamped lines to a text file in a fixed folder on external storage and keeps that
 * file from growing without limit. writeLog2File drives the flow: it creates the folder and file
 * if needed, trims the file once it reaches 5000 lines, then appends one line. One static lock
 * shared by all calls guards both the delete-and-rewrite and the append, so those two writes never
 * overlap.
 */
package com.velleno.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalPushLogUtil {
    public static final String StoreFileName = "sub_log.txt";
    private static final int LOG_LINE_MAX = 1000;



    /**
     * Fair mode gives the lock to the thread that has waited longest, so queued log calls are
     * served roughly in arrival order.
     */
    private static final Lock _mutex = new ReentrantLock(true);
    private static final String path =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/p6slite/";

    public static void check5000Line(final File file) {
        int line = getFileLine(file);
        if (line >= 5000) {
            String readFromFile = readFromFile(file);
            String[] split = readFromFile.split("\n");
            String[] cut2000 = new String[split.length - 2000];
            System.arraycopy(split, 2000, cut2000, 0, cut2000.length);
            _mutex.lock();
            file.delete();
            try {
                Writer fileWritter = new FileWriter(new File(file.getAbsolutePath()), true);
                for (int i = 0; i < cut2000.length; i++) {
                    String splitTemp = cut2000[i];
                    if (splitTemp.length() == 0) {
                        fileWritter.write("");
                    } else {
                        fileWritter.write(splitTemp + "\n");
                    }
                    fileWritter.flush();
                }
                fileWritter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _mutex.unlock();
        }
    }

    public static void createLogFile(String path, String fileName) {
        File directory = new File(path);
        if (!directory.exists()) {
            // mkdir creates only the last folder, so this succeeds only if the parent of path
            // already exists.
            directory.mkdir();
        }
        File file = new File(path + File.separator + fileName);
        if (file.exists()) {
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts line breaks by skipping the file's length through LineNumberReader. A last line with
     * no trailing newline is not counted, and a missing file or a read error gives 0.
     */
    public static int getFileLine(File file) {
        int line = 0;
        try {
            if (!file.exists()) {
                return 0;
            }
            long length = file.length();
            FileReader fileReader = new FileReader(file);
            LineNumberReader reader = new LineNumberReader(fileReader);
            reader.skip(length);
            line = reader.getLineNumber();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Puts '\n' after every line, so "\r\n" endings come back as "\n". On an I/O error it returns
     * an empty string.
     */
    public static String readFromFile(File file) {

        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while (true) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeLog2File(String log, String fileName) {
        createLogFile(path, fileName);
        // path already ends in '/', so joining without a separator names the same file that
        // createLogFile made.
        File LogFile = new File(path + fileName);
        if (!LogFile.exists())
            return;
        check5000Line(LogFile);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        String dateString = sdf.format(date);
        StringBuffer sb = new StringBuffer();
        sb.append(dateString + ":");
        sb.append(log + "\n");
        String strWirte = sb.toString();

        _mutex.lock();
        try {
            Writer fw = new FileWriter(LogFile, true);
            fw.write(strWirte);
            fw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        _mutex.unlock();

    }

    public static void writeLog(String log) {
    }
}

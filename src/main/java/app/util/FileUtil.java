/*
 * File and path helpers: media-type checks by extension, path joining and splitting, deletion of
 * single files and whole trees, byte copies and JPEG saving. The public directory fields are
 * static holders that no method here sets or reads. deleteDirectory recurses through itself and
 * deletes files with deleteFile.
 */
package app.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {
    public static String rootDir;
    public static String thumbDir;
    public static String photoDir;
    public static String videoDir;
    public static String logDir;
    public static String cacheDir;
    public static String tempDir;

    /**
     * Only all-lower or all-upper suffixes match, so ".Jpg" is not treated as an image.
     */
    public static boolean isImageFile(String filename) {
        boolean isjpgFile = filename.endsWith(".jpg") || filename.endsWith(".JPG");
        boolean isjpegFile = filename.endsWith(".jpeg") || filename.endsWith(".JPEG");
        boolean ispngFile = filename.endsWith(".png") || filename.endsWith(".PNG");
        return isjpgFile || isjpegFile || ispngFile;
    }

    /**
     * ".prv" is matched only in lower case, unlike the other extensions.
     */
    public static boolean isVideoFile(String filename) {
        boolean isMp4File = filename.endsWith(".mp4") || filename.endsWith(".MP4");
        boolean isMOVFile = filename.endsWith(".mov") || filename.endsWith(".MOV");
        boolean isAviFile = filename.endsWith(".avi") || filename.endsWith(".AVI");
        boolean isTsFile = filename.endsWith(".ts") || filename.endsWith(".TS");
        boolean isPrvFile = filename.endsWith(".prv");
        return isMp4File || isMOVFile || isAviFile || isTsFile || isPrvFile;
    }

    /**
     * Adds a slash only when path lacks one, so ("/a", "b") and ("/a/", "b") both give "/a/b". A
     * null or empty path returns null.
     */
    public static String joinPath(String path, String subPath) {
        if(path == null) {
            return null;
        } else {
            int length = path.length();
            if(length < 1) {
                return null;
            } else {
                String subFix = path.substring(path.length() - 1, path.length());
                return subFix.equals("/")?path + subPath:path + "/" + subPath;
            }
        }
    }

    /**
     * Trims trailing slashes and returns the last segment, e.g. "/a/b/" gives "b". A path of only
     * slashes becomes "", which splits into one empty segment, so "" is returned.
     */
    public static String getFileName(String fullPath) {
        if(fullPath == null) {
            return null;
        } else {
            // Strip trailing slashes before taking the last path segment
            for(; fullPath.endsWith("/"); fullPath = fullPath.substring(0, fullPath.length() - 1)) {
                ;
            }

            String[] subFileName = fullPath.split("/");
            return subFileName.length > 0?subFileName[subFileName.length - 1]:null;
        }
    }

    /**
     * False for an empty path, a directory, a missing file, or a failed delete.
     */
    public static boolean deleteFile(String strPath) {
        if(TextUtils.isEmpty(strPath)) {
            return false;
        } else {
            File file;
            try {
                file = new File(strPath);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return file.isFile() && file.exists() && file.delete();
        }
    }

    /**
     * Deletes children depth-first and stops at the first failure, which can leave the tree partly
     * deleted and return false. The directory itself is removed only after all its children are
     * gone, since a non-empty directory cannot be deleted. strPath must be non-null.
     */
    public static boolean deleteDirectory(String strPath) {
        String dirpath=strPath;
        if(!strPath.endsWith(File.separator)) {
            dirpath = strPath + File.separator;
        }

        File dir = new File(dirpath);
        if(dir.exists() && dir.isDirectory()) {
            boolean flag = true;
            File[] files = dir.listFiles();

            for(int i = 0; i < files.length; ++i) {
                if(files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    files[i].getAbsolutePath();
                    if(!flag) {
                        break;
                    }
                } else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if(!flag) {
                        break;
                    }
                }
            }

            if(!flag) {
                return false;
            } else if(dir.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void copyFile(File oldfile, File newfile) {
        // Skips copying onto itself, because opening the target for output would first truncate
        // the source.
        if(!oldfile.getAbsolutePath().equals(newfile.getAbsolutePath())) {
            try (FileInputStream e = new FileInputStream(oldfile);
                 FileOutputStream inStream = new FileOutputStream(newfile)) {
                byte[] buffer = new byte[1024];

                int byteread=0;
                // read returns -1 only at end of stream, so the loop copies every chunk. Errors
                // are only logged, which can leave newfile partly written.
                while((byteread = e.read(buffer)) >= 0) {
                    inStream.write(buffer, 0, byteread);
                }

                e.close();
                inStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    public static boolean saveJpeg(Bitmap bitmap, String localFile, int quality) {
        if(null != localFile) {
            try {
                File e = new File(localFile);
                // An existing file is removed before writing. quality runs from 0 to 100 as
                // Bitmap.compress expects.
                if(e.exists()) {
                    e.delete();
                }

                try (FileOutputStream b = new FileOutputStream(e)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, b);
                    b.flush();
                    b.close();
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Saves at full quality 100.
     */
    public static boolean saveJpeg(Bitmap bitmap, String localFile) {
        return saveJpeg(bitmap, localFile, 100);
    }
}

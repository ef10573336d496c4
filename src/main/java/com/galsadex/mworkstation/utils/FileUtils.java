/*
 * File helpers. One builds a cache directory path under external storage or the app cache and
 * creates the directory; the other deletes a file or a whole directory tree.
 */
package com.galsadex.mworkstation.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件与目录工具
 */
public class FileUtils {

    /**
     * 缓存目录subDir（如"/mEmergency/video/"）的完整路径：有外部存储时在外部存储根目录下，
     * 否则在应用的缓存目录下。目录不存在时创建。
     */
    public static String getCacheFilePath(String subDir, Context context) {
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = context.getCacheDir().getAbsolutePath();
        }
        // subDir is appended as text, so it needs a leading separator, as in "/mEmergency/video/".
        // The returned path always ends with a separator, so a file name can be appended directly.
        File dir = new File(root + subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 递归删除文件或目录（连同目录本身）
     */
    public static void RecursionDeleteFile(String path) {
        RecursionDeleteFile(new File(path));
    }

    private static void RecursionDeleteFile(File file) {
        if (file.isDirectory()) {
            // Children are deleted first because File.delete does not remove a non-empty
            // directory. listFiles returns null on an I/O error, and then only the delete below is
            // tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    RecursionDeleteFile(child);
                }
            }
        }
        file.delete();
    }
}

/*
 * Turns a file's raw bytes, or a decoded image re-encoded as JPEG, into a single-line Base64
 * string. Both methods return null rather than throwing when the input cannot be read.
 */
package com.galsadex.mworkstation.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 把文件或图片转成 Base64 文本，交给网页上传。
 */
public class FileUpload {

    /**
     * 整个文件的 Base64；读取失败时返回 null
     */
    public static String file2StrByBase64(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The file is read in 8 KB chunks into memory, so the whole file and its Base64 text
            // are held in memory at the same time.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // NO_WRAP keeps the output on one line, with no line breaks.
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 图片文件解码后以 JPEG 编码的 Base64；不是图片时返回 null
     */
    public static String Bitmap2StrByBase64(File imageFile) {
        // decodeFile returns null for a missing file or for data it cannot decode, which is the
        // null case below.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 re-encodes at the highest JPEG quality, so the output can be larger than the
        // source file. Recycling after compress frees the pixel memory, since the bitmap is not
        // used again.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bitmap.recycle();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}

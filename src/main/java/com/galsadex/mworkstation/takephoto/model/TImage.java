/*
 * Immutable value holding one image's file path; TakePhotoImpl creates it only after confirming
 * that the path names an existing file.
 */
package com.galsadex.mworkstation.takephoto.model;

/**
 * 拍到或选中的一张图片；originalPath 是它在本机的文件路径。
 */
public class TImage {
    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }
}

/*
 * Holds static settings for short-video recording. setVideoCachePath creates the directory if
 * needed and remembers the path, and initialize stores the debug flag.
 */
package com.galsadex.mworkstation.video;

import java.io.File;

/**
 * 小视频录制的配置：视频缓存目录
 */
public class JianXiCamera {

    private static String sVideoCachePath;
    private static boolean sDebug;

    /**
     * 设置视频缓存目录，不存在时创建
     */
    public static void setVideoCachePath(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sVideoCachePath = path;
    }

    /**
     * @param isDebug 是否输出调试日志
     * @param logPath 日志目录，为null时不写日志文件
     */
    public static void initialize(boolean isDebug, String logPath) {
        sDebug = isDebug;
    }
}

/*
 * Clears Glide's disk and memory caches from any thread, putting each job on the thread Glide
 * requires for it.
 */
package com.galsadex.mworkstation.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * 清除Glide的图片缓存（磁盘和内存）
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 磁盘缓存必须在子线程清除，内存缓存必须在主线程清除；调用方在子线程调用
     */
    public void clearImageAllCache(Context context) {
        // The application context is used so the background thread and the posted task do not hold
        // on to an activity.
        final Context appContext = context.getApplicationContext();
        // Off the main thread, the disk cache is cleared right away and blocks the caller. On the
        // main thread, the work moves to a new thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Glide.get(appContext).clearDiskCache();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        }
        // Memory clearing is always posted to the main looper, so it runs after this method
        // returns, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearMemory();
            }
        });
    }
}

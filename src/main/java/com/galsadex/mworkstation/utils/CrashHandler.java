/*
 * Installs itself once as the process-wide uncaught exception handler. For each crash it writes
 * the thread name and stack trace to the log file, then passes the crash on to the handler that
 * was there before.
 */
package com.galsadex.mworkstation.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把崩溃信息写入日志文件（utils.Log），再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * Holds the handler found at init time; it may be null.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this object as the previous handler and
        // uncaughtException would call itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            // The stack trace is rendered into a string so Log.log2File can write it in one call.
            ex.printStackTrace(new PrintWriter(writer));
            Log.log2File(TAG, "Thread " + thread.getName() + " crashed:\n" + writer.toString());
        } catch (Throwable ignored) {
            // 写日志失败时仍交给原来的处理器
        }
        // Forwarding lets the previous handler finish the crash as usual. When there was none, the
        // method just returns.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

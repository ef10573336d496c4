/*
 * Keeps a single lazily created instance whose Handler is tied to the main looper. Every hint is
 * posted there and shown as a short Toast with the application context.
 */
package com.galsadex.mworkstation.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galsadex.mworkstation.MyApplication;

/**
 * 提示信息。可在任意线程调用，提示总是在主线程显示。
 */
public class ToastHint {

    private static volatile ToastHint instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ToastHint() {
    }

    /**
     * Double-checked locking: volatile makes other threads see a fully built instance.
     */
    public static ToastHint getInstance() {
        if (instance == null) {
            synchronized (ToastHint.class) {
                if (instance == null) {
                    instance = new ToastHint();
                }
            }
        }
        return instance;
    }

    public void showHint(int resId) {
        // The string resource is resolved on the calling thread; only the Toast itself is shown on
        // the main thread.
        showHint(MyApplication.getInstance().getString(resId));
    }

    public void showHint(final String hint) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getInstance(), hint, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

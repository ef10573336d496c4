/*
 * Runs a Looper on its own thread. run creates the Handler, sets the ready flag under this
 * object's monitor, and wakes any waiters before looping. waitForReady blocks callers until then.
 * interrupt quits the Looper so that loop returns, and run then clears the Handler before the
 * thread ends.
 */
package com.galsadex.mworkstation.agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 视频通话的工作线程：一个带Looper的线程。start后调用waitForReady等到它可以接收消息；
 * interrupt时退出它的Looper，线程结束。
 */
public class WorkerThread extends Thread {

    /**
     * Written on the worker thread and read by others, so it is volatile; it is null before the
     * loop starts and after it exits.
     */
    private volatile Handler mHandler;
    private volatile boolean mReady;

    public WorkerThread(Context context) {
        super("WorkerThread");
    }

    @Override
    public void run() {
        // Must run before new Handler() so that the Handler binds to this thread's Looper.
        Looper.prepare();
        mHandler = new Handler();
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        Looper.loop();
        mHandler = null;
    }

    /**
     * 阻塞直到线程的Handler可用
     */
    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                // Waits in 20 ms slices and rechecks the flag, so a notify that comes before this
                // wait does not leave the caller stuck.
                wait(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method returns, possibly before the
                // thread is ready.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void interrupt() {
        Handler handler = mHandler;
        if (handler != null) {
            // Quitting makes Looper.loop() return in run, which ends the thread.
            handler.getLooper().quit();
        }
        super.interrupt();
    }
}

/*
 * Polls the server for the one-key notification list on a timer and is shared as a single
 * instance. polling cancels any running timer, then, only if the feature is enabled in
 * preferences, starts a new timer that fires at once and then every given number of seconds. The
 * period stored through setPeriodTime is kept apart from the argument that polling actually uses.
 */
package com.galsadex.mworkstation.utils;

import com.galsadex.mworkstation.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定义轮询一键通知的功能类
 */

public class PollingOneKeyNotification {

    private Timer pollingTimer;
    private TimerTask pollingTask;

    private int periodTime;

    private PollingOneKeyNotification() {}

    /**
     * The instance is created when getInstance first loads HolderClass, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class HolderClass {
        private static PollingOneKeyNotification instance = new PollingOneKeyNotification();
    }

    public static PollingOneKeyNotification getInstance() {
        return HolderClass.instance;
    }


    /**
     * 开始轮询调用的方法
     */
    public void polling(int periodTime) {

        // Stops any earlier timer so repeated calls never leave two timers running. A cancelled
        // Timer cannot be reused, which is why a new one is built below.
        cancel();
        boolean isOpen = SharedPreferencesHelper.getInstance().isOpenOneKeyNotificationFunction();
        if (isOpen) {
            pollingTask = new TimerTask() {

                @Override
                public void run() {
                    // This is UTC time. For example, 125 s after the epoch gives minute 2 and
                    // second 5.
                    long totalSecond = System.currentTimeMillis()/1000;
                    long currentSecond = totalSecond%60;
                    long totalMinute = totalSecond/60;
                    long currentMinute = totalMinute%60;
                    android.util.Log.e("getOneKeyNotition", "轮询——PollingTimer run...." + currentMinute + " : " + currentSecond);
                    MyApplication.getInstance().getRequestManager().getOneKeyNotificationList();
                }
            };


            pollingTimer = new Timer();
            // The period is in milliseconds; a periodTime of 0 or less makes schedule throw
            // IllegalArgumentException. The task runs on the Timer's own background thread.
            pollingTimer.schedule(pollingTask, 0, periodTime*1000);
        }

    }

    public void cancel() {
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }
    }


    /**
     * 获取轮询时间
     */
    public int getPeriodTime() {
        // Reads the stored period and caches it in the field.
        return periodTime = SharedPreferencesHelper.getInstance().getPollingPeriodTime();
    }

    /**
     * 设置轮询时间（单位是秒）
     */
    public void setPeriodTime(int periodTime) {
        this.periodTime = periodTime;
        SharedPreferencesHelper.getInstance().setPollingPeriodTime(periodTime);
    }
}

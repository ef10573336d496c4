/*
 * Tells whether the top activity of the front task belongs to another package, and opens or brings
 * forward an app through its launch intent.
 */
package com.galsadex.mworkstation.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 判断应用是否在后台，并把它拉回前台
 */
public class StartAppUtil {

    /**
     * 当前前台任务的顶部不是本应用时为true
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and its top activity decides the answer.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // A null or empty task list, or a null top activity, gives false, so the app counts as in
        // the foreground when nothing can be read.
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 以启动入口打开应用；应用的任务已存在时只是把它带回前台
     */
    public static void RunApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; in that case nothing happens.
        if (intent == null) {
            return;
        }
        // NEW_TASK allows starting from a context that is not an activity, and
        // RESET_TASK_IF_NEEDED lets an existing task be reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}

/*
 * Tracks live activities in one process-wide list whose last element is the screen on display, so
 * other code can ask which screen is showing or close screens in bulk. Activities enter through
 * addActivity, are promoted by moveToTop and leave through removeActivity. The finish methods only
 * call finish and rely on that later removal. All list access is synchronized on the single
 * instance.
 */
package com.galsadex.mworkstation;

import android.app.Activity;

import com.galsadex.mworkstation.activity.EmergencyListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有的Activity。BaseActivity在onCreate时加入，在onResume时移到栈顶，在onDestroy时移除。
 * 新建的Activity先放在当前栈顶的下面，直到它onResume，所以在onCreate里调用getTopActivity得到的是
 * 它前面正在显示的那个（AlertMessaeActivity据此判断CallRingActivity是否在前台）。
 */
public class AppManager {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile AppManager instance;
    /**
     * 最后一个元素为栈顶
     */
    private final List<Activity> mActivityStack = new ArrayList<>();
    /**
     * 没有存活的Activity时由getTopActivity返回：一个未启动的Activity，调用者只比较它的类名
     */
    private final Activity mNoActivity;

    private AppManager() {
        mNoActivity = new Activity();
    }

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity：栈为空时直接成为栈顶，否则放在当前栈顶的下面
     */
    public synchronized void addActivity(Activity activity) {
        // Duplicates are ignored, so an activity appears at most once and a repeated add changes
        // nothing.
        if (mActivityStack.contains(activity)) {
            return;
        }
        if (mActivityStack.isEmpty()) {
            mActivityStack.add(activity);
        } else {
            // Inserting at size - 1 keeps the current top in place. With [A, B], adding C gives
            // [A, C, B], and C becomes top only when its onResume calls moveToTop, giving [A, B,
            // C].
            mActivityStack.add(mActivityStack.size() - 1, activity);
        }
    }

    /**
     * Activity回到前台时移到栈顶
     */
    public synchronized void moveToTop(Activity activity) {
        // Removing first keeps each activity listed once; an activity that was not listed is
        // simply appended.
        mActivityStack.remove(activity);
        mActivityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 当前显示的Activity；从不为null，没有存活的Activity时返回mNoActivity
     */
    public synchronized Activity getTopActivity() {
        if (mActivityStack.isEmpty()) {
            return mNoActivity;
        }
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    /**
     * 结束所有Activity，它们在onDestroy时各自移出栈
     */
    public synchronized void finishAllActivity() {
        // Iterates over a copy, so removals made while looping cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 除了主界面（急救列表）和指定类型的Activity，其他全部结束
     */
    public synchronized void removeAllExceptMainAnd(Class<?> cls) {
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            // The class passed in must match exactly, so its subclasses are finished, while any
            // EmergencyListActivity subclass is kept because instanceof is used.
            if (activity instanceof EmergencyListActivity || activity.getClass().equals(cls)) {
                continue;
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

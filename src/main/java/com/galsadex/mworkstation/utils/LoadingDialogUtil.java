package com.galsadex.mworkstation.utils;

import android.app.Activity;
import android.app.Dialog;

import com.galsadex.mworkstation.AppManager;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.widget.CustomDialog;

/**
 * 加载 dialog util ， 采用单例双层锁检测模式，实现可能出现的多线程调用
 */
public class LoadingDialogUtil {

    private volatile static Dialog dialog;
    private volatile static LoadingDialogUtil instance;
    private LoadingDialogUtil() {

    }

    //不加synch关键字，进行两次null检查，减少不必要的线程同步
    public static LoadingDialogUtil getInstance() {
        // instance is assigned last inside the lock, so a caller that sees it also sees the
        // dialog. A dialog needs an activity's window, so it is built again for each screen in
        // front and shared by the calls made while that screen is on top.
        Activity top = AppManager.getInstance().getTopActivity();
        if (instance == null || dialog.getOwnerActivity() != top) {
            synchronized (LoadingDialogUtil.class) {
                if (instance == null || dialog.getOwnerActivity() != top) {
                    dialog = new CustomDialog.Builder(top)
                            .cancelTouchOut(false).view(R.layout.loading_dialog).style(R.style.loading_dialog)
                            .setRotateAnim(R.id.iv_loading).setText(R.id.tv_loading_message, "正在加载中...").build();
                    dialog.setOwnerActivity(top);

                    instance = new LoadingDialogUtil();
                }
            }

        }
        return instance;
    }

    public void showDialog() {
        if (dialog != null) {
            android.util.Log.e("rxjava", "dialog != null");
            dialog.show();
        } else {
            android.util.Log.e("rxjava", "dialog == null");
        }
    }
    public void hideDialog() {
        // Calling hide when nothing is showing, or more than once, does nothing.
        if (dialog != null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }
}

package com.galsadex.mworkstation.utils;

import android.app.Dialog;

import com.galsadex.mworkstation.MyApplication;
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
        // Only dialog is checked. Both fields are assigned inside the lock, so the dialog is built
        // once per process.
        if (dialog == null) {
            synchronized (LoadingDialogUtil.class) {
                if (dialog == null) {
                    // Built on the application context, so one dialog is shared by every screen
                    // that calls showDialog.
                    dialog = new CustomDialog.Builder(MyApplication.getInstance().getApplicationContext())
                            .cancelTouchOut(false).view(R.layout.loading_dialog).style(R.style.loading_dialog)
                            .setRotateAnim(R.id.iv_loading).setText(R.id.tv_loading_message, "正在加载中...").build();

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

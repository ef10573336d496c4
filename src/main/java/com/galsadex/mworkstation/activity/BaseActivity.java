/*
 * Base for the app's screens. onCreate registers the activity with AppManager, inflates the layout
 * that a subclass names through getViewLayout and binds its views. onResume promotes the activity
 * to the top of AppManager's list, and onDestroy undoes the setup. showDialog and hideDialog
 * manage a single loading dialog per activity and switch to the main thread when called from
 * another thread.
 */
package com.galsadex.mworkstation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.galsadex.mworkstation.AppManager;
import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.widget.CustomDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 所有界面的基类：设置布局并绑定控件，登记到AppManager，提供加载对话框。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 即当前Activity；onDestroy之后也不置空
     */
    protected Context context;
    private Unbinder mUnbinder;
    /**
     * 加载对话框，与LoadingDialogUtil相同的样式，但建在本Activity上，文字由showDialog给出
     */
    private Dialog mLoadingDialog;

    protected abstract int getViewLayout();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppManager.getInstance().addActivity(this);
        setContentView(getViewLayout());
        // Binding must follow setContentView, because ButterKnife looks up the views in the
        // content that was just set.
        mUnbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().moveToTop(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here because the dialog is built on this activity and would otherwise still be
        // showing as the activity is destroyed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        // Removal comes before super.onDestroy, so from here on AppManager no longer reports this
        // activity as the top.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 显示加载对话框，可在任意线程调用
     */
    public void showDialog(final String msg) {
        // Off the main thread, the call is re-posted with runOnUiThread and returns at once, so
        // the dialog appears later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(msg);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        // Only one loading dialog is kept: a dialog that is showing is dismissed before a new one
        // with the new text replaces it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new CustomDialog.Builder(this)
                .cancelTouchOut(false).view(R.layout.loading_dialog).style(R.style.loading_dialog)
                .setRotateAnim(R.id.iv_loading).setText(R.id.tv_loading_message, msg).build();
        mLoadingDialog.show();
    }

    /**
     * 关闭加载对话框；没有显示时什么也不做，可在任意线程调用
     */
    public void hideDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                }
            });
            return;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 用户同意更新时调用。这里只记下更新已开始（之后不再提示更新），下载由子类完成
     * （EmergencyListActivity），否则会下载两次
     */
    public void download(String path) {
        MyApplication.getInstance().setUpdate(true);
    }

    /**
     * 从侧滑菜单打开界面，bundle中带有isMenuStartActivity
     */
    public void startActivityFromMenu(Intent intent, Bundle bundle) {
        // putExtras copies the bundle's entries into the intent before the activity is started.
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

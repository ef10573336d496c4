/*
 * Help screen that shows the app version and offers a usage-protocol page and a confirmed cache
 * clear. The clear runs on a worker thread that cancels notifications, drops the database, deletes
 * files under Constant.FILE_DIR and clears image caches. It then posts to mhandler, which on the
 * main thread shows a toast and hides the progress dialog opened by the confirm button. The
 * version label is built once in onCreate from the package manager.
 */
package com.galsadex.mworkstation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.database.util.DaoManager;
import com.galsadex.mworkstation.utils.FileUtils;
import com.galsadex.mworkstation.utils.GlideCacheUtil;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.MDialog;

public class UseHelpActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView versionTv;
    @BindView(R.id.iv_logo)
    ImageView logoIv;
    /**
     * Only clearRunnable sends to this handler, so any message means clearing has finished. It is
     * created on the main thread, so the toast and hideDialog run there.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastHint.getInstance().showHint("清除成功!");
            hideDialog();
        }
    };

    @OnClick({R.id.ll_use_protocol, R.id.ll_clear_cache})
    public void OnClick(LinearLayout layout) {
        switch (layout.getId()) {
            case R.id.ll_use_protocol:
                Intent intent = new Intent(context, UseProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_clear_cache:
                //清除缓存
                new MDialog.Builder(context)
                        .setMessage(R.string.is_allow_clear_cache)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is shown before the thread starts, and
                                // mhandler hides it once the work ends.
                                showDialog(getResources().getString(R.string.clearcache_loading));
                                new Thread(clearRunnable).start();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build().show();

                break;
        }
    }

    /**
     * The steps run in this order on one worker thread. If one of them throws, the later steps and
     * the completion message are skipped.
     */
    Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            MyApplication.getInstance().cancelAllNotification();
            DaoManager.getInstance().dropDataBase();
            FileUtils.RecursionDeleteFile(Constant.FILE_DIR);
            GlideCacheUtil.getInstance().clearImageAllCache(UseHelpActivity.this);
            // obtainMessage with no arguments leaves what at 0, and mhandler does not look at it.
            mhandler.obtainMessage().sendToTarget();
        }
    };

    @Override
    protected int getViewLayout() {
        return R.layout.activity_use_help;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionTv.setText(getVersionName());
    }

    /**
     * Returns "V" + versionName + " 版本", for example "V1.2 版本" when versionName is "1.2". A null
     * versionName or any exception falls back to the R.string.version text.
     */
    public String getVersionName() {
        String versionName = "";

        // 获取packagemanager的实例
        try {
            PackageManager packageManager = getPackageManager();


            // Flags 0 ask for basic package info only, which already includes versionName.
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);


            String version = packInfo.versionName;
            if (version == null) {
                versionName = getString(R.string.version);
            } else {
                versionName = "V" + version + " 版本";
            }


        } catch (Exception e) {
            e.printStackTrace();
            versionName = getString(R.string.version);

        }

        return versionName;
    }
}

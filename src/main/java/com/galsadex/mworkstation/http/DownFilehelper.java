/*
 * Downloads an APK through OkHttpClientManager into Constant.VERSION_DIR. Once the file is saved,
 * it hands the file to the system package installer through a FileProvider content URI; a failure
 * only shows a toast.
 */
package com.galsadex.mworkstation.http;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.utils.ToastHint;
import com.squareup.okhttp.Request;

import java.io.File;

/**
 * 下载新版本安装包，下载完成后交给系统安装
 */
public class DownFilehelper {

    /**
     * Must equal the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws.
     */
    private static final String AUTHORITY = "com.galsadex.mworkstation.fileprovider";
    private final Activity activity;

    public DownFilehelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 下载到Constant.VERSION_DIR（需已有存储权限）
     */
    public void download(String url) {
        ToastHint.getInstance().showHint(R.string.update_downloading);
        OkHttpClientManager.getInstance().downloadAsyn(url, Constant.VERSION_DIR, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastHint.getInstance().showHint(R.string.update_download_failed);
            }

            @Override
            public void onResponse(String path) {
                // Runs on the main thread, where downloadAsyn delivers its results; path is the
                // saved file's absolute path.
                install(new File(path));
            }
        });
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

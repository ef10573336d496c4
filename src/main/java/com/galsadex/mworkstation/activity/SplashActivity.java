/*
 * Start-up screen that locks portrait, drops duplicate launcher starts, pre-initialises the X5 web
 * engine and starts a version check. After a 2-second delay it routes to the guide, the emergency
 * list or the login screen. The version check is asynchronous and does not hold back the routing;
 * the two share only this activity. Routing reads three stored flags from SharedPreferencesHelper
 * and then finishes the splash.
 */
package com.galsadex.mworkstation.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.entity.Version;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.squareup.okhttp.Request;
import com.tencent.smtt.sdk.QbSdk;

public class SplashActivity extends BaseActivity {
    @Override
    protected int getViewLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 从启动器再次打开且不是任务根时，直接关闭，避免重复启动
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Both the launcher category and the MAIN action must match; any other start of a
                // non-root splash carries on normally.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        //预加载X5内核
        QbSdk.preInit(getApplicationContext());

        //检测版本更新
        getVersionPath();

        //是否有新版本
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left before the delay ended: no next screen and no login.
                if (isFinishing()) {
                    return;
                }
                // The guide screen wins whenever isNewVersion is set. Otherwise both net config
                // and login must be true to go to the emergency list; if either is false, the user
                // goes to login. Example: isNewVersion false, isNetConfig true, isLogin false
                // leads to LoginActivity.
                boolean isLogin = SharedPreferencesHelper.getInstance().isLogin();
                boolean isNetConfig = SharedPreferencesHelper.getInstance().isNetConfig();
                if (SharedPreferencesHelper.getInstance().isNewVersion()) {
                    startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                } else {
                    if (isNetConfig && isLogin) {
                        startActivity(new Intent(context, EmergencyListActivity.class));
                        // The DataSender login is started right after the list screen is launched,
                        // in the same run.
                        DataSender.getInstance().login();
                    } else {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                }
                // Runs on every branch, so the splash does not stay in the task behind the next
                // screen.
                finish();
            }
        }, 2000);
    }

    /**
     * 获取服务器的apk路径
     */
    public void getVersionPath() {
        // Sends the request and returns at once; the result arrives later in one of the two
        // callbacks. A failed request is only logged.
        MyApplication.getInstance().getRequestManager().getVersionPath(new OkHttpClientManager.ResultCallback<Version>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e("PP", e.toString());
            }

            @Override
            public void onResponse(Version response) {
                // A null response, a non-zero error code or an empty url all end in the same
                // failure toast, and no version check follows.
                if (response != null && response.getErrorCode() == 0 && !TextUtils.isEmpty(response.getUrl())) {
                    checkVersion(response.getUrl());
                } else {
                    ToastHint.getInstance().showHint("获取版本信息失败");
                }
            }
        });
    }

    /**
     * 获得apk路径 检查是否有新版本
     *
     * @param url
     */
    protected void checkVersion(final String url) {
        // The url goes to the request manager, with this activity passed as the context for the
        // check.
        MyApplication.getInstance().getRequestManager().getVersion(this, url);
    }

}

/*
 * Stand-in for Tencent X5's QbSdk (the X5 SDK is not served). There is no X5 core here: every page is
 * shown by the system android.webkit.WebView, so init reports that no X5 core was loaded.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static void preInit(Context context) {
    }
}

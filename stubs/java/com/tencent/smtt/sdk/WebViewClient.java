/*
 * Stand-in for Tencent X5's WebViewClient (the X5 SDK is not served). Only the callbacks the app
 * overrides; the stand-in WebView calls them from the android.webkit.WebViewClient it installs.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}

/*
 * Stand-in for Tencent X5's WebChromeClient (the X5 SDK is not served). Only the callbacks the app
 * overrides; the stand-in WebView calls them from the android.webkit.WebChromeClient it installs.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /** The app reads nothing from it; it is passed along for the signature only. */
    public static abstract class FileChooserParams {
    }
}

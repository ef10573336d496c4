/*
 * Stand-in for Tencent X5's JsResult (the X5 SDK is not served). Only the member the app calls:
 * cancel(), which answers the page's alert/confirm. The stand-in WebView hands it on to the
 * android.webkit.JsResult it wraps.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();
}

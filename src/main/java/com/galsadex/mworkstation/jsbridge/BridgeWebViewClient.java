package com.galsadex.mworkstation.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 拦截页面脚本发出的 yy:// 地址交给 BridgeWebView；页面加载完成时注入 WebViewJavascriptBridge.js。
 * 子类覆盖 onPageFinished 时须调用 super。
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Short-circuits, so super is asked only about URLs that are not bridge URLs.
        return mWebView.handleBridgeUrl(url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.onPageFinished();
    }
}

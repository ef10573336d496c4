package com.galsadex.mworkstation.jsbridge;

/**
 * 处理页面通过 WebViewJavascriptBridge.callHandler 发来的一条消息；function 把回复交回页面。
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

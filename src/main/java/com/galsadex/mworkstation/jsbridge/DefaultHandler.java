/*
 * Answers every message that has no handlerName with one fixed text and never reads its data.
 */
package com.galsadex.mworkstation.jsbridge;

/**
 * 页面发来没有 handlerName 的消息（WebViewJavascriptBridge.send）时的处理：只回复已收到。
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // The guard lets the handler be called directly with no reply channel.
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}

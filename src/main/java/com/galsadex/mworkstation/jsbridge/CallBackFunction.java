/*
 * A single-method reply channel whose data can be null, as when a reply has no responseData field.
 */
package com.galsadex.mworkstation.jsbridge;

/**
 * 一条消息的回复：Java 调用它把数据交回页面，或页面的回复经它交给 Java。
 */
public interface CallBackFunction {
    void onCallBack(String data);
}

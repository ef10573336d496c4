/*
 * Stand-in for Tencent X5's ValueCallback (the X5 SDK is not served). Like the real one it is an
 * android.webkit.ValueCallback, so onReceiveValue(T) is the only member; null is a valid value.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}

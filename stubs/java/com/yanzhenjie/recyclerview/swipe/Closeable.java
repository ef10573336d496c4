/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.Closeable of recyclerview-swipe 1.0.x (not served): the handle
 * on an open swipe menu that a menu click receives. Only what the app calls.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {

    void smoothCloseMenu();
}

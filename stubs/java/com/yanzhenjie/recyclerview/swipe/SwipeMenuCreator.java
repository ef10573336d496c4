/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator of recyclerview-swipe 1.0.x (not served).
 * Only what the app calls.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}

/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenu of recyclerview-swipe 1.0.x (not served): the items
 * of one side's menu. Only what the app calls.
 */
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> mSwipeMenuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mSwipeMenuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mSwipeMenuItems;
    }
}

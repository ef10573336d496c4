/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView of recyclerview-swipe 1.0.x (not served):
 * a RecyclerView whose rows (from a SwipeMenuAdapter) show their right menu on a right-to-left swipe; a tap on a
 * menu item calls the listener with the row's adapter position. One row is open at a time. Only what the app calls.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    SwipeMenuCreator mSwipeMenuCreator;
    OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;
    private SwipeMenuLayout mOpenLayout;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Set before the adapter: the menus are made when the rows are created. */
    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        mSwipeMenuCreator = swipeMenuCreator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener swipeMenuItemClickListener) {
        mSwipeMenuItemClickListener = swipeMenuItemClickListener;
    }

    /** Closes the open menu, if any. */
    public void smoothCloseMenu() {
        if (mOpenLayout != null) {
            mOpenLayout.smoothCloseMenu();
            mOpenLayout = null;
        }
    }

    void onRowTouched(SwipeMenuLayout layout) {
        if (mOpenLayout != null && mOpenLayout != layout) {
            smoothCloseMenu();
        }
    }

    void onMenuOpened(SwipeMenuLayout layout) {
        mOpenLayout = layout;
    }
}

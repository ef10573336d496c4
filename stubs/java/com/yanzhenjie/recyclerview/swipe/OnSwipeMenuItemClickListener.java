/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener of recyclerview-swipe 1.0.x
 * (not served). Only what the app calls.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {

    /**
     * @param closeable       the open menu
     * @param adapterPosition adapter position of the row
     * @param menuPosition    index of the item in its menu
     * @param direction       {@link SwipeMenuRecyclerView#LEFT_DIRECTION} or {@link SwipeMenuRecyclerView#RIGHT_DIRECTION}
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}

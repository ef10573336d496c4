/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter of recyclerview-swipe 1.0.x (not served).
 * As in 1.0.x, only adapters that extend this class get the swipe menus of a SwipeMenuRecyclerView: each row's
 * content view is wrapped in a layout holding the right menu the creator fills. Only the right menu is supported.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Creates the row's own view. */
    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    /** Creates the holder for the row; realContentView is the content view or the swipe wrapper around it. */
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        SwipeMenuLayout swipeMenuLayout = null;
        if (parent instanceof SwipeMenuRecyclerView) {
            SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) parent;
            if (recyclerView.mSwipeMenuCreator != null) {
                SwipeMenu leftMenu = new SwipeMenu();
                SwipeMenu rightMenu = new SwipeMenu();
                recyclerView.mSwipeMenuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
                if (!rightMenu.getMenuItems().isEmpty()) {
                    swipeMenuLayout = new SwipeMenuLayout(recyclerView, contentView, rightMenu);
                    contentView = swipeMenuLayout;
                }
            }
        }
        VH holder = onCompatCreateViewHolder(contentView, viewType);
        if (swipeMenuLayout != null) {
            swipeMenuLayout.mViewHolder = holder;
        }
        return holder;
    }
}

/*
 * Reserves a strip of mDividerSize pixels after each RecyclerView item except the last, and fills
 * that strip with one solid color. getItemOffsets makes the room, and onDraw paints a rectangle
 * starting just past the child's margin. Both methods use the same last-item test and branch on
 * mOrientation in the same way, so the room made and the line drawn stay on the same side.
 */
package com.galsadex.mworkstation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的分隔线。orientation为分隔线本身的方向：1（竖线）画在横向排列的项之间，
 * 0（横线）画在纵向排列的项之间。最后一项后面不画。
 */
public class CustomDivider extends RecyclerView.ItemDecoration {

    /**
     * With 0 the strip goes below each item; with 1 it goes to the right. Any value other than 1
     * takes the below-the-item branch in both methods.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mOrientation;
    /**
     * Thickness in pixels, used both for the offset and for the painted rectangle.
     */
    private final int mDividerSize;
    private final Paint mPaint;

    /**
     * The color is set once on a fill paint, and that paint is reused for every rectangle.
     */
    public CustomDivider(Context context, int orientation, int dividerSize, int color) {
        mOrientation = orientation;
        mDividerSize = dividerSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The test uses the adapter's item count, not the visible child count, so only the last
        // data item goes without a divider, even when it is scrolled into view.
        if (position == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == VERTICAL) {
            // For a vertical line the room is on the right: with size 2, each item except the last
            // gets 2 extra pixels on its right.
            outRect.set(0, 0, mDividerSize, 0);
        } else {
            outRect.set(0, 0, 0, mDividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Uses the same test as getItemOffsets, so no line is drawn where no room was made.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                // For example, a child right of 300 with rightMargin 0 and size 2 paints x 300 to
                // 302 over the child's full height.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + mDividerSize, child.getBottom(), mPaint);
            } else {
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + mDividerSize, mPaint);
            }
        }
    }
}

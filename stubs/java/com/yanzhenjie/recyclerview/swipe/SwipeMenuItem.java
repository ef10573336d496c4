/*
 * Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuItem of recyclerview-swipe 1.0.x (not served): one
 * menu button (background colour, text, text colour, size). Only what the app calls.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu button drawn as one centred TextView with its colours, text and size; unlike the
 * library's item, it has no icon, text size or weight here.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private int mBackgroundColor = Color.TRANSPARENT;
    private String mText;
    private int mTextColor = Color.BLACK;
    private int mWidth = -2;
    private int mHeight = -2;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        mText = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    TextView createView() {
        TextView view = new TextView(mContext);
        view.setBackgroundColor(mBackgroundColor);
        view.setText(mText);
        view.setTextColor(mTextColor);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
        return view;
    }
}

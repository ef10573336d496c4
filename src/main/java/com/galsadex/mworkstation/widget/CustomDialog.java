/*
 * A Dialog built through its Builder. The builder inflates the layout, fills text views, and
 * records the theme, the outside-touch setting and an optional view to spin. The dialog starts an
 * endless rotation on that view each time show() runs and stops it in dismiss().
 */
package com.galsadex.mworkstation.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

/**
 * 自定义布局的对话框，由Builder设置布局、样式、旋转的控件和文字
 */
public class CustomDialog extends Dialog {

    /**
     * Stays null when no rotate view id was set, which skips both starting and stopping the
     * animation.
     */
    private View mRotateView;

    private CustomDialog(Builder builder) {
        super(builder.context, builder.styleRes);
        setContentView(builder.view);
        setCanceledOnTouchOutside(builder.cancelTouchOut);
        // An id of 0 means there is no rotating view. The lookup is done in the inflated layout,
        // so the id must belong to that layout.
        if (builder.rotateViewId != 0) {
            mRotateView = builder.view.findViewById(builder.rotateViewId);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mRotateView != null) {
            // Rotates from 0 to 360 degrees about the view's own center. With 1000 ms, infinite
            // repeat and a linear interpolator, the view turns once a second at constant speed.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            mRotateView.startAnimation(rotate);
        }
    }

    @Override
    public void dismiss() {
        if (mRotateView != null) {
            // Clearing the animation before dismissing stops the endless repeat.
            mRotateView.clearAnimation();
        }
        super.dismiss();
    }

    public static final class Builder {
        private final Context context;
        private boolean cancelTouchOut;
        private View view;
        /**
         * Stays 0 when style() is never called, and Dialog then uses its default theme.
         */
        private int styleRes;
        private int rotateViewId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cancelTouchOut(boolean cancelTouchOut) {
            this.cancelTouchOut = cancelTouchOut;
            return this;
        }

        /**
         * view() must be called before setText() and build(), because both use the inflated view
         * and would fail while it is still null.
         */
        public Builder view(int layoutRes) {
            this.view = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        public Builder style(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        /**
         * 显示时该控件一直旋转
         */
        public Builder setRotateAnim(int viewId) {
            this.rotateViewId = viewId;
            return this;
        }

        /**
         * The id must refer to a TextView in the inflated layout, since the found view is cast to
         * TextView.
         */
        public Builder setText(int viewId, String text) {
            ((TextView) view.findViewById(viewId)).setText(text);
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}

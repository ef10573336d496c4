/*
 * Builds an AlertDialog subclass whose constructor is private, so the nested Builder is the only
 * way to create one. Each setter stores one value and returns the builder for chaining. The
 * resource-id overloads resolve their string at once through the builder's Context. build() copies
 * only the values that were set onto a new dialog and returns it without showing it; the caller
 * still calls show().
 */
package com.galsadex.mworkstation.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 提示对话框。点击任一按钮后对话框自行关闭，监听中拿到的DialogInterface就是对话框本身。
 */
public class MDialog extends AlertDialog {

    private MDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private CharSequence mMessage;
        private View mContentView;
        /**
         * The dialog is cancelable unless told otherwise; build() applies this value whether or
         * not it was set.
         */
        private boolean mCancelable = true;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int resId) {
            // The string is resolved when this is called, and it shares the field with the String
            // overload, so whichever call comes last wins.
            mMessage = mContext.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            // Delegates to the String overload so both share one text/listener pair; a second call
            // replaces both the text and the listener.
            return setPositiveButton(mContext.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * 自定义内容（如条形码）
         */
        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public MDialog build() {
            MDialog dialog = new MDialog(mContext);
            // Unset fields stay null and are skipped, so the dialog keeps AlertDialog's defaults
            // for them.
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mContentView != null) {
                // A message and a content view can both be set; each is applied independently of
                // the other.
                dialog.setView(mContentView);
            }
            if (mPositiveText != null) {
                // A button is added only when its text was given; a listener set with null text is
                // dropped.
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}

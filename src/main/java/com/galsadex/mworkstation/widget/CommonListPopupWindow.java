/*
 * Shows a string array as a white list in a full-width popup at the bottom of the anchor's window.
 * Tapping a row closes the popup and then reports the row's position and text to the listener,
 * which may be null.
 */
package com.galsadex.mworkstation.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsadex.mworkstation.R;

/**
 * 从底部弹出的文字列表，点击一项后关闭并回调该项的下标和文字
 */
public class CommonListPopupWindow {

    private final PopupWindow mPopupWindow;
    private final View mAnchor;

    public CommonListPopupWindow(Context context, View anchor, final String[] items, final OnPopuWidowItemClickListener listener) {
        mAnchor = anchor;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        // The last argument makes the popup focusable, so it receives key input such as the back
        // key while shown.
        mPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background is set together with setOutsideTouchable so that a touch
        // outside the list can close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow_alpha_animation_style);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before the callback lets the listener open another popup or dialog
                // without this one still on top.
                mPopupWindow.dismiss();
                if (listener != null) {
                    // position indexes the same array given to the adapter, so items[position] is
                    // the tapped text.
                    listener.OnItemClick(position, items[position]);
                }
            }
        });
    }

    public void show() {
        // The anchor only supplies the window; the popup always sits at the bottom edge with no
        // offset.
        mPopupWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
    }

    public interface OnPopuWidowItemClickListener {
        void OnItemClick(int position, String content);
    }
}

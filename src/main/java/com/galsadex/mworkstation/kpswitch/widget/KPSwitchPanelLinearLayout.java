/*
 * Bottom panel whose shown state is nothing more than its visibility; hidePanel uses GONE, so a
 * hidden panel takes no layout space.
 */
package com.galsadex.mworkstation.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 聊天页底部面板（更多功能），在输入框下方显示或隐藏。
 */
public class KPSwitchPanelLinearLayout extends LinearLayout {

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPanel() {
        setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        setVisibility(View.GONE);
    }

    public boolean isPanelShowing() {
        // INVISIBLE also counts as not showing, so visibility changes made elsewhere affect the
        // result too.
        return getVisibility() == View.VISIBLE;
    }
}

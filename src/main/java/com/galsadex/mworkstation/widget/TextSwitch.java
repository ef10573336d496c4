/*
 * Subclasses SwitchCompat without adding behavior; the two constructors let it be created from
 * code or inflated from layout XML.
 */
package com.galsadex.mworkstation.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * 设置页的开关：setChecked、isChecked、setOnCheckedChangeListener来自SwitchCompat
 */
public class TextSwitch extends SwitchCompat {

    public TextSwitch(Context context) {
        super(context);
    }

    public TextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

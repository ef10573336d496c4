package com.galsadex.mworkstation.activity;

import com.galsadex.mworkstation.R;

/**
 * 使用协议: shows the use protocol text (R.string.list_use_protocol_text).
 */
public class UseProtocolActivity extends BaseActivity {

    @Override
    protected int getViewLayout() {
        return R.layout.activity_use_protocol;
    }
}

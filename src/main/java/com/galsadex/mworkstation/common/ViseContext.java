/*
 * An eagerly created singleton that stores the application Context passed to init.
 */
package com.galsadex.mworkstation.common;

import android.content.Context;

/**
 * 保存应用的Context，供拿不到Context的地方使用
 */
public class ViseContext {

    private static final ViseContext INSTANCE = new ViseContext();
    private Context mContext;

    private ViseContext() {
    }

    public static ViseContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application Context is stored rather than the one passed in, so an Activity given
        // here is not kept alive by this static instance.
        mContext = context.getApplicationContext();
    }
}

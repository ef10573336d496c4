/*
 * Gets exactly one onStart and then one of onSuccess or onError for each launch.
 */
package com.galsadex.mworkstation.compress;

import java.io.File;

/**
 * 压缩的进度，均在主线程回调。
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}

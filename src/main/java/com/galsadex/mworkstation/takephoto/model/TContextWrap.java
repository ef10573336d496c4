/*
 * Immutable wrapper around the Activity that checkPermission uses both to check permissions and to
 * show the permission request.
 */
package com.galsadex.mworkstation.takephoto.model;

import android.app.Activity;

/**
 * 发起拍照/选图和权限申请的界面。
 */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}

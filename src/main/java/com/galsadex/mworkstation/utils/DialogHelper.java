/*
 * Shows the update prompt built from an UpdateInfo such as the one CheckUpUtils returns. The title
 * joins the update_title text with " V" and the version, the message is the description, and the
 * positive button hands the url to the activity's download method.
 */
package com.galsadex.mworkstation.utils;

import android.content.DialogInterface;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.BaseActivity;
import com.galsadex.mworkstation.entity.UpdateInfo;
import com.galsadex.mworkstation.widget.MDialog;

/**
 * 版本更新提示框
 */
public class DialogHelper {

    /**
     * 提示有新版本；确定后交给activity.download(url)下载
     */
    public void upDateBuild(final BaseActivity activity, final UpdateInfo info) {
        // With version 1.2.0, the title reads the update_title text followed by " V1.2.0".
        new MDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title) + " V" + info.getVersion())
                .setMessage(info.getDescription())
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is read at the moment the button is pressed, from the same info
                        // object passed in.
                        activity.download(info.getUrl());
                    }
                })
                .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }
}

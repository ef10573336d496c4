/*
 * Transfer screen whose refuse and accept buttons only show MDialog messages. Refuse asks for
 * confirmation and shows a success message once confirmed. Accept shows an in-progress message and
 * replaces it with the success message after 1.5 seconds. No other state or data is involved.
 */
package com.galsadex.mworkstation.activity;

import android.content.DialogInterface;
import android.os.Handler;

import butterknife.OnClick;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.widget.MDialog;

public class TransferActivity extends BaseActivity {
    @Override
    protected int getViewLayout() {
        return R.layout.activity_transfer;
    }

    @OnClick(R.id.btn_refuse)
    public void onRefuseClick() {
        new MDialog.Builder(this)
                .setMessage(R.string.end_transfer)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSuccess(R.string.confirm_success);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    @OnClick(R.id.btn_accept)
    public void onAcceptClick() {
        final MDialog confirming = showSuccess(R.string.confirming);
        // Shows the in-progress message, then after 1500 ms replaces it with a second dialog,
        // unless the screen was left meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                confirming.dismiss();
                showSuccess(R.string.confirm_success);
            }
        }, 1500);
    }

    /**
     * Builds a message-only dialog, shows it and returns it, so the caller can dismiss it later,
     * as onAcceptClick does.
     */
    private MDialog showSuccess(int resId) {
        MDialog dialog = new MDialog.Builder(this)
                .setMessage(resId)
                .build();
        dialog.show();
        return dialog;
    }
}

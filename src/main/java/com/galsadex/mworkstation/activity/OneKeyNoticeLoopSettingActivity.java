/*
 * Lets the user switch one-key notification polling on or off and set the polling period. onCreate
 * loads both values from preferences and shows the period field only while the switch is on; the
 * finish button saves the switch, checks the period, stores it and restarts polling with it.
 */
package com.galsadex.mworkstation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.utils.PollingOneKeyNotification;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.TextSwitch;

/**
 * 一键通知轮询设置
 */

public class OneKeyNoticeLoopSettingActivity extends BaseActivity {


    @BindView(R.id.ts_one_key_notice)
    protected TextSwitch mOneKeyNotice;
    @BindView(R.id.ll_content)
    protected LinearLayout mContent;
    @BindView(R.id.et_number)
    protected EditText mEdit;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_one_key_notification_loop_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored switch state sets both the switch and the visibility of the period section,
        // so they agree before the listener is attached.
        boolean shown = SharedPreferencesHelper.getInstance().isOpenOneKeyNotificationFunction();
        mOneKeyNotice.setChecked(shown);
        mContent.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The current period is both the text and the hint, so the old value still shows as a hint
        // after the field is cleared.
        mEdit.setText(String.valueOf(SharedPreferencesHelper.getInstance().getPollingPeriodTime()));
        mEdit.setHint(String.valueOf(SharedPreferencesHelper.getInstance().getPollingPeriodTime()));
        mOneKeyNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mContent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @OnClick(R.id.tv_right)
    protected void onFinishClicked() {
        // The switch is saved before the period is checked, so it is kept even when the period
        // input is rejected.
        SharedPreferencesHelper.getInstance().setOpenOneKeyNotificationFunction(mOneKeyNotice.isChecked());
        String periodTimeStr = mEdit.getText().toString().trim();
        // Input is trimmed first, so spaces alone count as empty and produce the missing-input
        // hint.
        if (!TextUtils.isEmpty(periodTimeStr)) {
            // Text that is no int counts as zero. Zero or negative values are ignored with no
            // message, and the screen stays open.
            Integer periodTime;
            try {
                periodTime = Integer.valueOf(periodTimeStr);
            } catch (NumberFormatException e) {
                periodTime = 0;
            }
            // For example " 30 " becomes 30 and is saved, while "abc", "0" or "-5" skip this
            // branch.
            if (periodTime > 0) {
                // The setter reports whether saving worked; only then is polling restarted with
                // the new period and the screen closed, otherwise a failure hint is shown and the
                // screen stays open.
                if (SharedPreferencesHelper.getInstance().setPollingPeriodTime(periodTime)) {
                    PollingOneKeyNotification.getInstance().polling(periodTime);
                    ToastHint.getInstance().showHint("轮询间隔时间设置成功");
                    finish();
                } else {
                    ToastHint.getInstance().showHint("轮询间隔时间设置失败");
                }
            }
        } else {
            ToastHint.getInstance().showHint("请输入轮询间隔时间");
        }
    }
}

/*
 * Advanced settings screen whose only job is to open one of two further settings screens, chosen
 * by which entry was tapped.
 */
package com.galsadex.mworkstation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.OnClick;

import com.galsadex.mworkstation.R;

public class SettingsAdvancedActivity extends BaseActivity {

    @Override
    protected int getViewLayout() {
        return R.layout.activity_settings_advanced;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One handler serves both entries. The clicked view's id picks the screen to start, and each
     * case breaks, so a tap opens exactly one screen.
     */
    @OnClick({R.id.tv_one_key_notice, R.id.tv_emergency_time})
    protected void onFunctionClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_one_key_notice:
                startActivity(new Intent(this, OneKeyNoticeLoopSettingActivity.class));
                break;
            case R.id.tv_emergency_time:
                startActivity(new Intent(this, StartEmergencyTimeActivity.class));
                break;
        }
    }
}

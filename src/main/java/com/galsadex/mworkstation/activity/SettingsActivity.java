/*
 * The settings screen has two rows, each opening another screen. onCreate registers the activity
 * as click listener for both rows, and onClick picks the target by view id.
 */
package com.galsadex.mworkstation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galsadex.mworkstation.R;

/**
 * 设置 (drawer item nav_notification): opens the advanced settings and the use help.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getViewLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_settings_advanced).setOnClickListener(this);
        findViewById(R.id.tv_use_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through and does nothing, so a new row needs its own case here as
        // well as registration in onCreate.
        switch (v.getId()) {
            case R.id.tv_settings_advanced:
                startActivity(new Intent(this, SettingsAdvancedActivity.class));
                break;
            case R.id.tv_use_help:
                startActivity(new Intent(this, UseHelpActivity.class));
                break;
        }
    }
}

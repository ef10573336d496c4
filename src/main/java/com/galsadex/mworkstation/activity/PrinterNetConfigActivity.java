/*
 * Keeps the network printer's address and port in a private preferences file and lets the user
 * edit them. The static getters read the stored pair and fall back to the NetConfig defaults until
 * a first save. onCreate fills both fields from the same getters. save writes the pair back only
 * when neither value is blank, then closes the screen.
 */
package com.galsadex.mworkstation.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.utils.ToastHint;

/**
 * 打印机设置：网络打印机的地址和端口，未设置时为 NetConfig.DEFAULT_PRINTER_IP/PORT。
 * OnJsAlertHandler 经 getPrinterIp/getPrinterPort 读取。
 */
public class PrinterNetConfigActivity extends BaseActivity {
    /**
     * The file name and keys are shared by the getters and save; renaming any of them leaves
     * values already stored unreadable, and the defaults come back.
     */
    private static final String PREFS_NAME = "printer_config";
    private static final String KEY_IP = "printer_ip";
    private static final String KEY_PORT = "printer_port";

    private EditText mIpEt;
    private EditText mPortEt;

    public static String getPrinterIp(Context context) {
        return prefs(context).getString(KEY_IP, NetConfig.DEFAULT_PRINTER_IP);
    }

    public static String getPrinterPort(Context context) {
        return prefs(context).getString(KEY_PORT, NetConfig.DEFAULT_PRINTER_PORT);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected int getViewLayout() {
        return R.layout.activity_printer_net_config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIpEt = (EditText) findViewById(R.id.et_printer_ip);
        mPortEt = (EditText) findViewById(R.id.et_printer_port);
        // On first open the fields show the defaults, so pressing save without edits stores those
        // defaults explicitly.
        mIpEt.setText(getPrinterIp(this));
        mPortEt.setText(getPrinterPort(this));
        findViewById(R.id.btn_printer_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String ip = mIpEt.getText().toString().trim();
        String port = mPortEt.getText().toString().trim();
        // Both values are checked after trim; for example a port of " " shows the hint, writes
        // nothing and leaves the previously saved pair in place.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            ToastHint.getInstance().showHint(R.string.printer_empty_tip);
            return;
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getter called right after finish already sees the new pair.
        prefs(this).edit().putString(KEY_IP, ip).putString(KEY_PORT, port).apply();
        ToastHint.getInstance().showHint(R.string.printer_saved);
        finish();
    }
}

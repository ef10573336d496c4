/*
 * Collects the server address and the credentials. It saves the address and calls
 * NetConfig.updateBasePath before sending the Login request. The password is sent and stored only
 * as an MD5 hex string. On success the profile is saved, notifications are enabled, the TCP login
 * is started and the emergency list replaces this screen. Any failure only shows a hint and keeps
 * the fields as they are.
 */
package com.galsadex.mworkstation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.entity.LoginEntity;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.DeviceUuidUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.squareup.okhttp.Request;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * 登录：服务器地址（ip、http端口、tcp端口）与用户名、密码
 */
public class LoginActivity extends BaseActivity {

    private EditText mIpEt;
    private EditText mPortEt;
    private EditText mTcpPortEt;
    private EditText mUserNameEt;
    private EditText mPasswordEt;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIpEt = (EditText) findViewById(R.id.et_ip);
        mPortEt = (EditText) findViewById(R.id.et_port);
        mTcpPortEt = (EditText) findViewById(R.id.et_tcp_port);
        mUserNameEt = (EditText) findViewById(R.id.et_user_name);
        mPasswordEt = (EditText) findViewById(R.id.et_password);

        // 显示保存的服务器地址（未设置过时为默认地址）和上次登录的用户名（退出登录、掉线后都保留）
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        mIpEt.setText(helper.getIp());
        mPortEt.setText(helper.getPort());
        mTcpPortEt.setText(helper.getTcpPort());
        mUserNameEt.setText(helper.getDocName());

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        String ip = mIpEt.getText().toString().trim();
        String port = mPortEt.getText().toString().trim();
        String tcpPort = mTcpPortEt.getText().toString().trim();
        final String userName = mUserNameEt.getText().toString().trim();
        // Unlike the other fields, the password is not trimmed, so leading and trailing spaces are
        // part of it.
        String password = mPasswordEt.getText().toString();
        // The server fields are checked before the user fields, so when both are empty only the
        // server hint is shown.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(tcpPort)) {
            ToastHint.getInstance().showHint(R.string.login_server_empty);
            return;
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastHint.getInstance().showHint(R.string.login_user_empty);
            return;
        }
        final SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        // The address is saved before the login result is known, so a failed login still leaves
        // the new address in place.
        helper.setNetConfig(ip, port, tcpPort);
        NetConfig.updateBasePath();

        // tcp登录包发送的是密码的md5，保存的也是md5
        final String passwordMd5 = md5(password);
        HashMap<String, String> params = new HashMap<>();
        params.put("strDoctorName", userName);
        params.put("strPassword", passwordMd5);
        params.put("strDeviceToken", new DeviceUuidUtil(this).getDeviceUuid());
        showDialog(getString(R.string.login_loading));
        MyApplication.getInstance().getRequestManager().Login(params, new OkHttpClientManager.ResultCallback<LoginEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                hideDialog();
                ToastHint.getInstance().showHint(R.string.login_failed);
            }

            @Override
            public void onResponse(LoginEntity response) {
                hideDialog();
                if (response == null) {
                    ToastHint.getInstance().showHint(R.string.login_failed);
                } else if (response.getErrorCode() != 0) {
                    ToastHint.getInstance().showHint(response.getErrorMsg());
                } else {
                    // saveLogin keeps the MD5 rather than the typed password, together with the
                    // ids and names returned by the server.
                    helper.saveLogin(response.getDocid(), userName, passwordMd5, response.getHospitalid(),
                            response.getHospitalname(), response.getNickname(), response.getStatus(), response.isWarkman());
                    MyApplication.getInstance().setNotification(true);
                    // The TCP login is started before the list screen opens, and this screen then
                    // finishes so pressing back does not return to it.
                    DataSender.getInstance().login();
                    startActivity(new Intent(context, EmergencyListActivity.class));
                    finish();
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            // The UTF-8 bytes are hashed, so the same password gives the same digest on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so %02x prints exactly two lowercase
                // hex digits. For example, byte -1 becomes 255 and prints as ff, and the 16 digest
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures are rethrown as unchecked exceptions; MD5 and UTF-8 are both required on
            // every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

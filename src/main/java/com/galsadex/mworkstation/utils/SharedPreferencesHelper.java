/*
 * Stores the server address, the logged-in doctor, the version name, notification switches and
 * emergency-time state in one private SharedPreferences file. Every getter and setter calls
 * getsp(), which asks MyApplication for the file each time, so the helper caches no values of its
 * own. Writes use commit(), which finishes writing to disk before returning; setters that return a
 * boolean pass its success result back. Each getter supplies its own default, so an unset key
 * never causes an error.
 */
package com.galsadex.mworkstation.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.config.NetConfig;

/**
 * 应用的设置和登录信息（一个SharedPreferences文件）
 * 每次都从MyApplication取，MyApplication在构造时就设好了实例
 */
public class SharedPreferencesHelper {
    private static final String SP_NAME = "mworkstation_config";

    private static final String KEY_NET_CONFIG = "is_net_config";
    private static final String KEY_IP = "ip";
    private static final String KEY_PORT = "port";
    private static final String KEY_TCP_PORT = "tcp_port";
    private static final String KEY_LOGIN = "is_login";
    private static final String KEY_DOCID = "docid";
    private static final String KEY_DOCNAME = "docname";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_HOSPITAL_ID = "hospital_id";
    private static final String KEY_HOSPITAL_NAME = "hospital_name";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_ONLINE = "online";
    private static final String KEY_WARKMAN = "is_warkman";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_STATUS_VOICE = "status_voice";
    private static final String KEY_STATUS_SHAKE = "status_shake";
    private static final String KEY_ONE_KEY_NOTIFICATION = "one_key_notification";
    private static final String KEY_POLLING_PERIOD = "polling_period_time";
    private static final String KEY_START_EMERGENCY_TIME = "start_emergency_time";
    private static final String KEY_COME_HOSPITAL_TYPE = "come_hospital_type";
    private static final String KEY_COME_HOSPITAL_TYPE_INT = "come_hospital_type_int";

    /**
     * 一键通知轮询的默认周期（秒）
     */
    public static final int DEFAULT_POLLING_PERIOD = 30;

    /**
     * Created lazily under the synchronized getInstance. The object holds no state of its own.
     */
    private static SharedPreferencesHelper instance;

    private SharedPreferencesHelper() {
    }

    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    public SharedPreferences getsp() {
        return MyApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // ---------------- 服务器地址 ----------------

    public boolean isNetConfig() {
        // Becomes true only through setNetConfig. Until then, getIp, getPort and getTcpPort return
        // the NetConfig defaults.
        return getsp().getBoolean(KEY_NET_CONFIG, false);
    }

    public void setNetConfig(String ip, String port, String tcpPort) {
        // The three values and the flag go into one edit, so they are written together.
        getsp().edit().putString(KEY_IP, ip).putString(KEY_PORT, port).putString(KEY_TCP_PORT, tcpPort)
                .putBoolean(KEY_NET_CONFIG, true).commit();
    }

    public String getIp() {
        return getsp().getString(KEY_IP, NetConfig.DEFAULT_IP);
    }

    public String getPort() {
        return getsp().getString(KEY_PORT, NetConfig.DEFAULT_PORT);
    }

    public String getTcpPort() {
        return getsp().getString(KEY_TCP_PORT, NetConfig.DEFAULT_TCP_PORT);
    }

    // ---------------- 登录 ----------------

    public boolean isLogin() {
        return getsp().getBoolean(KEY_LOGIN, false);
    }

    public void updateLogin(boolean login) {
        // Changes only the flag; the doctor's details stay as they were.
        getsp().edit().putBoolean(KEY_LOGIN, login).commit();
    }

    /**
     * 记下登录的医生（password为md5），之后isLogin()为true
     */
    public void saveLogin(String docid, String docName, String password, String hospitalId, String hospitalName,
                          String nickname, String online, boolean warkman) {
        // One commit stores the doctor and sets the login flag, so isLogin() turns true only if
        // the whole edit was written.
        getsp().edit().putString(KEY_DOCID, docid).putString(KEY_DOCNAME, docName).putString(KEY_PASSWORD, password)
                .putString(KEY_HOSPITAL_ID, hospitalId).putString(KEY_HOSPITAL_NAME, hospitalName)
                .putString(KEY_NICKNAME, nickname).putString(KEY_ONLINE, online).putBoolean(KEY_WARKMAN, warkman).putBoolean(KEY_LOGIN, true).commit();
    }

    /**
     * 退出登录：清掉登录的医生，保留用户名和服务器地址
     */
    public boolean clearLogin() {
        // KEY_DOCNAME, the server address, the version name, and the notification and
        // emergency-time keys are kept. Afterwards getDocid returns null and the other removed
        // strings return "".
        return getsp().edit().remove(KEY_DOCID).remove(KEY_PASSWORD).remove(KEY_HOSPITAL_ID)
                .remove(KEY_HOSPITAL_NAME).remove(KEY_NICKNAME).remove(KEY_ONLINE).remove(KEY_WARKMAN).putBoolean(KEY_LOGIN, false).commit();
    }

    public String getDocid() {
        // Unlike the other strings, the default here is null, so callers such as
        // CommonUtil.addDtParams receive null when nobody is logged in.
        return getsp().getString(KEY_DOCID, null);
    }

    public String getDocName() {
        return getsp().getString(KEY_DOCNAME, "");
    }

    public String getPassword() {
        return getsp().getString(KEY_PASSWORD, "");
    }

    public String getHospitalId() {
        return getsp().getString(KEY_HOSPITAL_ID, "");
    }

    public String getHospitalName() {
        return getsp().getString(KEY_HOSPITAL_NAME, "");
    }

    public String getNickname() {
        return getsp().getString(KEY_NICKNAME, "");
    }

    /**
     * "1"在线，"0"离线（MyApplication.OFFLINE）
     */
    public String getOnline() {
        return getsp().getString(KEY_ONLINE, "");
    }

    /**
     * 个人信息返回后更新在线状态和显示的名字
     */
    public void updateOnline(String status, String docname) {
        // The name goes to KEY_NICKNAME, not KEY_DOCNAME, so getNickname() shows it while
        // getDocName() keeps the login name.
        getsp().edit().putString(KEY_ONLINE, status).putString(KEY_NICKNAME, docname).commit();
    }

    public boolean isWarkman() {
        return getsp().getBoolean(KEY_WARKMAN, false);
    }

    // ---------------- 版本 ----------------

    /**
     * 记下的版本名与安装的versionName不同（首次安装或升级后）
     */
    public boolean isNewVersion() {
        Context context = MyApplication.getInstance();
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // String.valueOf turns a null versionName into "null". Before anything is saved the
            // stored value is null, so a first run always counts as new. If the package lookup
            // fails, the method returns false.
            return !String.valueOf(installed).equals(getsp().getString(KEY_VERSION_NAME, null));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setVersionName(String versionName) {
        // Saving the installed versionName here makes isNewVersion() false until the next version
        // change.
        getsp().edit().putString(KEY_VERSION_NAME, versionName).commit();
    }

    // ---------------- 通知 ----------------

    public boolean getStatusVoice() {
        // Voice and vibration default to on; one-key notification defaults to off.
        return getsp().getBoolean(KEY_STATUS_VOICE, true);
    }

    public boolean getStatusShake() {
        return getsp().getBoolean(KEY_STATUS_SHAKE, true);
    }

    public boolean isOpenOneKeyNotificationFunction() {
        return getsp().getBoolean(KEY_ONE_KEY_NOTIFICATION, false);
    }

    public void setOpenOneKeyNotificationFunction(boolean open) {
        getsp().edit().putBoolean(KEY_ONE_KEY_NOTIFICATION, open).commit();
    }

    /**
     * 一键通知轮询周期（秒），总大于0
     */
    public int getPollingPeriodTime() {
        int period = getsp().getInt(KEY_POLLING_PERIOD, DEFAULT_POLLING_PERIOD);
        // A stored value of zero or less falls back to 30, so callers can use the result as a
        // timer period without checking it. setPollingPeriodTime stores any value; only reading
        // corrects it.
        return period > 0 ? period : DEFAULT_POLLING_PERIOD;
    }

    public boolean setPollingPeriodTime(int periodTime) {
        return getsp().edit().putInt(KEY_POLLING_PERIOD, periodTime).commit();
    }

    // ---------------- 急救时间 ----------------

    public boolean isStartEmergencyTime() {
        return getsp().getBoolean(KEY_START_EMERGENCY_TIME, false);
    }

    public void setStartEmergencyTime(boolean start) {
        getsp().edit().putBoolean(KEY_START_EMERGENCY_TIME, start).commit();
    }

    /**
     * 来院方式的文字，未选时为"请选择"
     */
    public String getComeHospitalType() {
        // The default text comes from the please_select resource, read through MyApplication at
        // call time.
        return getsp().getString(KEY_COME_HOSPITAL_TYPE, MyApplication.getInstance().getString(R.string.please_select));
    }

    /**
     * 来院方式的编号（从1起），-1为未选
     */
    public int getComeHospitalTypeInt() {
        return getsp().getInt(KEY_COME_HOSPITAL_TYPE_INT, -1);
    }

    public void setComeHospitalType(String type, int typeInt) {
        // The text and the number are written together so they describe the same choice.
        // CommonUtil.addDtParams sends the number as dtType only when it is not -1.
        getsp().edit().putString(KEY_COME_HOSPITAL_TYPE, type).putInt(KEY_COME_HOSPITAL_TYPE_INT, typeInt).commit();
    }
}

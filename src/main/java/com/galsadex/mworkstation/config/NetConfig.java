/*
 * Keeps the server address settings in static fields shared by the whole app. updateBasePath
 * reloads them from SharedPreferencesHelper and rebuilds basePath. The getters return whatever the
 * last update or setter stored.
 */
package com.galsadex.mworkstation.config;

import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

public class NetConfig {
    private static SharedPreferencesHelper spHelper;

    public static final String DEFAULT_IP = "mgr.example";//默认地址
    public static final String DEFAULT_PORT = "80";//默认地址端口
    public static final String DEFAULT_TCP_PORT = "8298";//默认tcp端口

    public static String DEFAULT_PRINTER_IP = "192.168.43.239";//默认打印机地址
    public static String DEFAULT_PRINTER_PORT = "9100";//默认打印机端口

    private static String basePath = "";
    private static String baseTcpPort = "";

    public static String getBasePath() {
        return basePath;
    }

    public static void setBasePath(String basePath) {
        NetConfig.basePath = basePath;
    }

    public static String getBaseTcpPort() {
        return baseTcpPort;
    }

    public static void setBaseTcpPort(String baseTcpPort) {
        NetConfig.baseTcpPort = baseTcpPort;
    }

    //base 地址
    public static String BASEPATHIP = "";
    //tcp连接端口
    public static String BASETCPPORT = "";

    public static String getBASEPATHIP() {
        return BASEPATHIP;
    }

    /**
     * Returns baseTcpPort, which holds the saved TCP port, not the BASETCPPORT field.
     */
    public static String getBASETCPPORT() {
        return baseTcpPort;
    }

    public static void updateBasePath(){
        spHelper = SharedPreferencesHelper.getInstance();
        BASEPATHIP = spHelper.getIp();
        BASETCPPORT = spHelper.getPort();
        baseTcpPort = spHelper.getTcpPort();
        basePath = "http://" + BASEPATHIP + ":" + BASETCPPORT + "/";
    }

    /**
     * 获取UpdatePath
     */
    public static String getUpdatePath() {
        return "http://update.example:8666";
    }

    /**
     * 获取版本信息更新地址
     *
     * @return
     */
    public static String getVersionPath() {
        // The host query value is BASEPATHIP as of the last updateBasePath call.
        return "http://update.example:8666/VersionService.asmx/GetDownloadPath?host=" + BASEPATHIP;
    }
}

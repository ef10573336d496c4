/*
 * Runs as an Android service that keeps a TCP session with a server. It reads stored credentials
 * and sends a login packet, and once the server reports success it sends a heartbeat every 60
 * seconds on a background handler thread. Outgoing packets are built in reusable
 * EmergencyMessageHeader objects and handed to an EmergencySockPacketTransmitter, which calls back
 * onPacketSent and onPacketReceived. Received bytes are routed by packet type to the login,
 * heartbeat, push, logout and video handlers, whose results reach registered listeners. Network
 * callbacks and checkState reconnect through resetLogin, and resetHeart resets the shared packet
 * ids, login flag and video id map together.
 */
package com.galsadex.mworkstation.tcp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.entity.chat.VideoMsg;
import com.galsadex.mworkstation.utils.DeviceUuidUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * TCP 通讯服务
 */
public class TCPCommunicationService extends Service implements EmergencyPacketRequester,
        EmergencyNetworkConnectivityListener.NetStatuscallback {
    public static final String TCP_ACTION = "com.galsadex.mCPC.tcp.tcpcommunicationservice";
    public static final int TCP_TIMEOUT = 60000;
    private static final String Tag = TCPCommunicationService.class.getSimpleName();
    /**
     * Turns the UTF-8 JSON payloads of push packets into SosMsgList or VideoMsg objects.
     */
    private Gson mGson;

    /**
     * 错误
     */
    public static final int SUCCESS = 0;
    // 用户名错误
    public static final int ErrorCode_UserName = 1;
    // 密码错误
    public static final int ErrorCode_Password = 2;
    // 掉线
    public static final int ErrorCode_Dropline = 4;

    /**
     * 数据包标识
     */
    private static final int PACKET_TYPE_HEART_LOGIN = 16;
    /**
     * These values are compared with the packet_type field of each received packet in msgDispense,
     * and also written into outgoing headers.
     */
    private static final int PACKET_TYPE_HEARTBEAT = 17;// 发送心跳包
    private static final int PACKET_TYPE_SERVICEDATA = 48;// 接收服务器推送
    private static final int PACKET_TYPE_LOGOUT = 49;// 注销
    private static final int PACKET_TYPE_VIDEODATA = 21;// 视频
    private static final int PACKET_TYPE_CHECK = 20;// 监测端口
    private static final int PACKET_TYPE_SERVICEVIDEODATA = 22;// 接收服务器视频推送
    /**
     * Filled from SharedPreferencesHelper by readUser and set back to null by clearUser; packed
     * into every generic header and into the socket check packet.
     */
    private String mDocid;
    private String mUsername;
    private String mPwd;
    private String deviceUuid;
    boolean is2File = true;
    // 发送数据心跳包ID
    private int mHBPacketID;
    // 接口服务器返回响应的ID
    private int mRE_HBPacketID;

    /**
     * Each format and header pair is created once in initialize and reused. Every send clears the
     * header before packing, so two builds of the same header at once would overwrite each other's
     * fields.
     */
    private EmergencyMessageHeader.EmergencyMessageHeaderFormat loginFormat;
    private EmergencyMessageHeader loginheadHeader;

    /**
     * loginheadRspHeader parses every incoming packet in onPacketReceived, not only login
     * responses, so its format decides how packet_type, packet_id and error_code are read.
     */
    private EmergencyMessageHeader.EmergencyMessageHeaderFormat loginRspFormat;
    private EmergencyMessageHeader loginheadRspHeader;

    private EmergencyMessageHeader.EmergencyMessageHeaderFormat heartBeatFormat;
    private EmergencyMessageHeader heartBeatHeader;

    /**
     * Shared by outgoing video packets in sendRingData and by the parsing of incoming push and
     * video push packets in msgDispense.
     */
    private EmergencyMessageHeader.EmergencyMessageHeaderFormat serviceDataPushFormat;
    private EmergencyMessageHeader serviceDataPushHeader;

    /**
     * Builds a probe packet from mDocid, which goes to pushSender.socketSurvival after a failed
     * send or receive and in checkState.
     */
    private CheckSocketPacket checkSocketPacket;

    /**
     * Bound to the HandlerThread started in initialize; the heartbeat runnable and checkState work
     * run on that thread, and onDestroy quits its looper.
     */
    private Handler mHandler;

    private EmergencySockPacketTransmitter pushSender;

    private SharedPreferences sp;
    /**
     * 监听数据推送
     */
    private List<PushDataListener> mPushDataListeners;
    private List<PushDataRingListener> mPushDataRingListener;
    /**
     * 网络监听
     */
    private EmergencyNetworkConnectivityListener networkListener;

    /**
     * True only between a successful login response and the next resetHeart. sendHeartBeatPacket,
     * checkState and networkAvailable read it to decide whether a new login is needed.
     */
    private volatile boolean heartLogin = false;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Created once by heartInit and kept, so the removeCallbacks call in resetHeart removes the
     * same instance that was posted.
     */
    private Runnable heartRunnable = null;
    // 通话请求
    private int ringPacketId;

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {

        /**
         * Lets a bound client call the service's public methods directly.
         */
        public TCPCommunicationService getService() {
            return TCPCommunicationService.this;
        }
    }

    /**
     * 监听push回调
     */
    public interface PushDataListener {
        public void receiverPushData(SosMsgList result);
    }

    public interface PushDataRingListener {
        public void receiverPushRingData(VideoMsg result);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * 初始化必要资源
     */
    private void initialize() {
        mGson = new Gson();
        // Registers this instance with the DataSendHelper singleton, so code outside the binder
        // can reach the service.
        DataSendHelper.getInstance().setTcp(TCPCommunicationService.this);
        sp = SharedPreferencesHelper.getInstance().getsp();
        // 数据响应发送
        pushSender = new EmergencySockPacketTransmitter();
        // Makes this service the requester whose onPacketSent and onPacketReceived the transmitter
        // calls.
        pushSender.registerRequester(this);
        pushSender.initsendTask();

        // A dedicated looper keeps the heartbeat timer and socket checks off the main thread.
        HandlerThread thread = new HandlerThread(TCPCommunicationService.Tag);
        thread.start();
        checkSocketPacket = new CheckSocketPacket();
        mHandler = new Handler(thread.getLooper());

        deviceUuid = new DeviceUuidUtil(TCPCommunicationService.this).getDeviceUuid();
        networkListener = MyApplication.getInstance().getNetworkListener();
        // Registers for networkAvailable and networkError callbacks; onDestroy unregisters them.
        networkListener.registerNetCallBack(TCPCommunicationService.this);
        mPushDataListeners = new ArrayList<PushDataListener>();
        mPushDataRingListener = new ArrayList<>();
        // 登录
        loginFormat = EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat(
                "emergency.header.header_user_login");
        // Each format is looked up by key and wrapped in a header object that is cleared and
        // refilled for each packet.
        loginheadHeader = new EmergencyMessageHeader(loginFormat);
        // 登录响应
        loginRspFormat = EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat(
                "emergency.header.header_response_user_login");
        loginheadRspHeader = new EmergencyMessageHeader(loginRspFormat);
        // 心跳包
        heartBeatFormat = EmergencyMessageHeader
                .EmergencyMessageHeaderFormat.makeFormat(
                "emergency.header.header_send_heartbeat");
        heartBeatHeader = new EmergencyMessageHeader(heartBeatFormat);
        // 数据推送
        serviceDataPushFormat = EmergencyMessageHeader
                .EmergencyMessageHeaderFormat.makeFormat(
                "emergency.header.header_response_service_push_notification");
        serviceDataPushHeader = new EmergencyMessageHeader(
                serviceDataPushFormat);
    }

    /**
     * 登录
     */
    public void login() {
        // readUser reloads all three credential fields even when it returns false; a login packet
        // goes out only when the stored login flag is set and a doctor id exists.
        if (readUser() && mDocid != null) {
            sendLoginPacket();
        }
    }

    /**
     * 发送心跳包
     */
    public void sendHeartBeatPacket() {
        // Without a confirmed login no heartbeat is sent; the service tries a full login again
        // instead.
        if (!heartLogin) {
            // 登录失败
            resetLogin();
        } else {
            Log.e("sendHeartPacket_check", "sendHeartBeatPacket");
            // Passing false leaves out the device token, which only login packets carry.
            packGenericHeaderFields(heartBeatHeader, false);
            heartBeatHeader.packField(
                    "emergency.header.field.packet_type",
                    TCPCommunicationService.PACKET_TYPE_HEARTBEAT);
            heartBeatHeader.packField(
                    "emergency.header.field.packet_id", mHBPacketID);
            // The length field is written last, after all other fields, so getLength covers the
            // whole packet; a 40-byte header, for example, stores 38.
            heartBeatHeader.packField(
                    "emergency.header.field.package_length",
                    heartBeatHeader.getLength() - 2);

            byte[] bytes = heartBeatHeader.getBytes();
            pushSender.sendPacket(bytes);
            int len = heartBeatHeader.getLength() - 2;

            log2File("心跳包", "len = " + len + "bytes = " + bytes.length + "mHBPacketID = " + mHBPacketID);
            // The counter is shared with login packets and set back to 0 by resetHeart, so ids
            // rise by one per packet within a session.
            mHBPacketID++;
        }

    }

    /**
     * 发送登录包
     */

    public void sendLoginPacket() {
        try {
            // true adds the device token when deviceUuid is known.
            packGenericHeaderFields(loginheadHeader, true);
            loginheadHeader.packField(
                    "emergency.header.field.packet_type",
                    TCPCommunicationService.PACKET_TYPE_HEART_LOGIN);
            loginheadHeader.packField(
                    "emergency.header.field.packet_id", mHBPacketID);

            // Missing credentials are reloaded before use. If one is still null, getBytes throws,
            // the catch below takes it, and no login packet is sent.
            if (mUsername == null || mPwd == null) {
                readUser();
                log2File(Tag,
                        "packGenericHeaderFields",
                        new NullPointerException(
                                "mUsername == null || mPwd == null"));

            }
            byte[] temp = mUsername.getBytes("UTF-8");
            loginheadHeader.packField(
                    "emergency.header.field.username_length",
                    temp.length);
            loginheadHeader.packField(
                    "emergency.header.field.username", temp);

            temp = mPwd.getBytes("UTF-8");
            loginheadHeader.packField(
                    "emergency.header.field.password_md5_digest",
                    temp);
            loginheadHeader.packField(
                    "emergency.header.field.password_MD5_digest_length",
                    temp.length);

            // Set after username and password so the length covers them, using the same minus-two
            // rule as the heartbeat.
            loginheadHeader.packField(
                    "emergency.header.field.package_length",
                    loginheadHeader.getLength() - 2);

            pushSender.sendPacket(loginheadHeader.getBytes());
            // After resetHeart, for example, the login packet carries id 0 and the first heartbeat
            // id 1.
            mHBPacketID++;
            Log.e("sendRing", "登录包发送");
        } catch (Exception e) {
            // log2File does nothing, so a failed login build leaves no trace and heartLogin stays
            // false.
            log2File(Tag, "sendLoginPacket", e);

        }
    }

    /**
     * 打包公共头部
     *
     * @param packet 数据包
     */
    private void packGenericHeaderFields(EmergencyMessageHeader packet, boolean isLogin) {
        // Clears the header, then writes the common fields in a fixed order: identifier 31399, a
        // zero length, version 1, and a heartbeat packet type and id 0 that callers overwrite
        // afterwards.
        try {
            packet.clear();
            packet.packField(
                    "emergency.header.field.identifier",
                    31399);
            packet.packField(
                    "emergency.header.field.package_length", 0);
            packet.packField(
                    "emergency.header.field.version", 1);
            packet.packField(
                    "emergency.header.field.unused ", 0);
            packet.packField("emergency.header.field.packet_type",
                    TCPCommunicationService.PACKET_TYPE_HEARTBEAT);
            packet.packField(
                    "emergency.header.field.packet_id", 0);

            //deviceToken
            byte[] temp;
            // The device token is added only for login packets and only when a device id was
            // obtained.
            if (isLogin && deviceUuid != null) {
                temp = deviceUuid.getBytes("UTF-8");
                packet.packField(
                        "emergency.header.field.deviceToken_length",
                        temp.length);
                packet.packField(
                        "emergency.header.field.deviceToken", temp);
            }
            // If mDocid is still null after reloading, getBytes throws, and the catch leaves the
            // header without doctor id fields.
            if (mDocid == null) {
                readUser();
                log2File(Tag,
                        "packGenericHeaderFields",
                        new NullPointerException("mDocid == null"));

            }
            // doctorId
            temp = mDocid.getBytes("UTF-8");
            packet.packField(
                    "emergency.header.field.docid_length",
                    temp.length);
            packet.packField(
                    "emergency.header.field.docid", temp);

        } catch (Exception e) {
            log2File(Tag, "sendLoginPacket", e);

        }
    }

    /**
     * 设置监听消息
     */
    public void registerPushDataListener(PushDataListener l) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per notification.
        if (l != null && !mPushDataListeners.contains(l)) {
            synchronized (mPushDataListeners) {
                mPushDataListeners.add(l);
            }
        }
    }

    /**
     * 视频通话数据监听
     *
     * @param l
     */
    public void registerPushRingDataListener(PushDataRingListener l) {
        if (l != null && !mPushDataRingListener.contains(l)) {
            synchronized (mPushDataRingListener) {
                mPushDataRingListener.add(l);
            }
        }
    }

    /**
     * 解除监听
     */
    public void unregisterPushDataListener(PushDataListener l) {
        // Only a registered listener is removed; null or unknown ones are ignored.
        if (l != null && mPushDataListeners.contains(l)) {
            synchronized (mPushDataListeners) {
                mPushDataListeners.remove(l);
            }
        }
    }

    /**
     * 解除监听
     */
    public void unregisterPushRingDataListener(PushDataRingListener l) {
        if (l != null && mPushDataRingListener.contains(l)) {
            synchronized (mPushDataRingListener) {
                mPushDataRingListener.remove(l);
            }
        }
    }

    /**
     * 通知推送监听；无监听且消息不存在时重新登录
     */
    public void notifyPushDataListenerResult(SosMsgList result) {
        // Listeners are copied into an array under the lock and called outside it, so a callback
        // may register or unregister listeners without blocking or disturbing the loop. With no
        // listeners, a result whose exist() is false makes the application log in again with the
        // drop-line code.
        PushDataListener[] views;
        synchronized (mPushDataListeners) {
            views = new PushDataListener[mPushDataListeners.size()];
            mPushDataListeners.toArray(views);
            if (mPushDataListeners.isEmpty()) {
                if (!result.exist()) {
                    MyApplication.getInstance().reLogin(ErrorCode_Dropline);
                }
                return;
            }
        }
        for (PushDataListener v : views) {
            v.receiverPushData(result);
        }
    }

    /**
     * 通知视频监听
     */
    public void notifyPushDataListenerResult(VideoMsg result) {
        // Same snapshot-then-call pattern as for push data; with no listeners the video result is
        // dropped.
        PushDataRingListener[] views;
        synchronized (mPushDataRingListener) {
            views = new PushDataRingListener[mPushDataRingListener.size()];
            mPushDataRingListener.toArray(views);
            if (mPushDataRingListener.isEmpty()) {
                return;
            }
        }
        for (PushDataRingListener v : views) {
            v.receiverPushRingData(result);
        }
    }


    // 保存心跳包响应ID
    private void receiveHeartBeatRspFromServer(EmergencyMessageHeader response) {
        // Stores the packet id the server echoed back; receiveVideoDataFromServer compares it with
        // the keys of packetIdCheckMap.
        mRE_HBPacketID = response
                .getIntField("emergency.header.field.packet_id");
        log2File("接收服务器心跳包的反馈", "mRE_HBPacketID = " + mRE_HBPacketID + "++++mHBPacketID=" + mHBPacketID);
    }


    /**
     * Builds the heartbeat runnable only once; later successful logins repost the same instance.
     */
    private void heartInit() {
        if (heartRunnable == null) {
            heartRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler thread; each run either sends a heartbeat or, when
                    // heartLogin is false, starts a new login.
                    log2File("发送心跳", "mRE_HBPacketID = " + mHBPacketID + "++++mHBPacketID=" + mHBPacketID);
                    sendHeartBeatPacket();
                    // A relogin above posts a new chain on success; only one chain stays.
                    mHandler.removeCallbacks(this);
                    // Schedules the next run 60 000 ms later, which keeps the heartbeat going
                    // until resetHeart removes it.
                    mHandler.postDelayed(this, 60 * 1000);
                }
            };
        }
    }


    /**
     * 接收服务器登录返回信息
     *
     * @param response 信息包
     */
    private void receiveLoginRspFromServer(EmergencyMessageHeader response) {
        // Error 0 starts the heartbeat; 1, 2 and 4 tell listeners the session dropped and stop
        // without retrying; any other code starts a new login.
        int errcode = response
                .getIntField("emergency.header.field.error_code");
        // NO_ERROR（正常）
        if (errcode == SUCCESS) {
            log2File("receiveLoginRspFromServer", "登录成功开始心跳机制");
            heartInit();
            // Set before posting the runnable, so its first run sends a heartbeat instead of
            // logging in again.
            heartLogin = true;
            // A delay of 0 sends the first heartbeat at once on the handler thread.
            mHandler.postDelayed(heartRunnable, 0l);
        } else if (ErrorCode_Dropline == errcode || ErrorCode_Password == errcode || ErrorCode_UserName == errcode) {
            // 掉线或账号密码错误
            sendErrorMsg(ErrorCode_Dropline, "");
            // No login is attempted here, so bad credentials do not cause a repeated login loop.
            resetHeart();
        } else {
            resetLogin();
        }
    }

    //推送通知异常
    public void sendErrorMsg(int errCode, String errMsg) {
        // Wraps the code and message in an otherwise empty SosMsgList; with no listeners
        // registered, notifyPushDataListenerResult may then ask the application to log in again.
        SosMsgList sosMsgList = new SosMsgList();
        sosMsgList.setErrorCode(errCode);
        sosMsgList.setErrorMsg(errMsg);
        notifyPushDataListenerResult(sosMsgList);
    }


    /**
     * 停止数据通道
     */
    private void checkOut() {
        // Resets the transmitter, stops the heartbeat and forgets the credentials, so a later
        // login must reload them through readUser.
        pushSender.reset();
        resetHeart();
        clearUser();
    }

    /**
     * 数据推送
     *
     * @param response 信息包
     */
    private void receiveDataFromServer(EmergencyMessageHeader response) {
        //接收服务器推送信息
        try {
            log2File("receiveDataFromServer", "收到推送");
            // Only a non-empty data field is decoded as UTF-8 JSON.
            byte[] msg = response.getByteArrayField("emergency.header.field.data");
            if (msg != null && msg.length > 0) {
                String content = new String(msg, "UTf-8");
                SosMsgList sOSMsgList = mGson.fromJson(content, SosMsgList.class);
                // 消息列表为空时抛出异常，不通知监听
                SosMsg sosMsg = sOSMsgList.getMsglst().get(0);
                // Listeners are reached only when parsing and reading the first list entry both
                // succeeded; any failure goes to the catch.
                notifyPushDataListenerResult(sOSMsgList);
            }
        } catch (Exception e) {
              log2File("receiveDataFromServer",e.getMessage(), e);
        }
    }

    @Override
    public void onPacketSent(int errcode) {
        //发送一个验证的请求
        if (errcode == 0) {
            // After a successful send the transmitter is asked to read a reply; after a failed one
            // the socket is probed with the check packet.
            pushSender.receivePacket(0, false);
        } else {
            pushSender.socketSurvival(checkSocketPacket.getCheckPacket(mDocid));
        }

    }

    private void resetLogin() {
        // Does nothing while the network is down; networkAvailable calls it again once
        // connectivity returns.
        if (networkListener.networkIsAvailable()) {
            resetHeart();
            login();
        }
    }


    public void resetHeart() {
        // Cancels the pending heartbeat and resets the transmitter before zeroing the counters.
        mHandler.removeCallbacks(heartRunnable);
        pushSender.reset();
        mHBPacketID = 0;
        ringPacketId = 0;
        mRE_HBPacketID = 0;
        // Emptied because ringPacketId starts again at 0, and old entries would otherwise match
        // the new ids.
        packetIdCheckMap.clear();
        heartLogin = false;
    }

    @Override
    public synchronized void onPacketReceived(int reason, byte[] result) {
        // The method is synchronized because parsing writes into the shared header objects. A
        // non-zero reason or missing bytes counts as a broken link: the socket is probed and a
        // login is tried again.
        if (reason == 0 && result != null) {
            loginheadRspHeader.clear();
            // Every packet is first parsed with the login-response format, which is enough to read
            // its packet_type.
            loginheadRspHeader.setBytes(result);
            msgDispense(loginheadRspHeader, result);
        } else {
            pushSender.socketSurvival(checkSocketPacket.getCheckPacket(mDocid));

            resetLogin();
        }
    }

    public void msgDispense(EmergencyMessageHeader result, byte[] bytes) {
        // 获取包标识
        int type = loginheadRspHeader.getIntField("emergency.header.field.packet_type");
        switch (type) {
            // 登录返回包
            case PACKET_TYPE_HEART_LOGIN:
                receiveLoginRspFromServer(loginheadRspHeader);
                break;
            // 心跳包返回包
            case PACKET_TYPE_HEARTBEAT:
                receiveHeartBeatRspFromServer(loginheadRspHeader);
                break;
            // Server video pushes are parsed again with the push format so their data field can be
            // read.
            case PACKET_TYPE_SERVICEVIDEODATA:
                serviceDataPushHeader.clear();
                serviceDataPushHeader.setBytes(bytes);
                receiveVideoDataFromServer(serviceDataPushHeader, type);
                break;
            // 数据推送
            case PACKET_TYPE_SERVICEDATA:
                serviceDataPushHeader.clear();
                serviceDataPushHeader.setBytes(bytes);
                receiveDataFromServer(serviceDataPushHeader);
                break;
            case PACKET_TYPE_LOGOUT:
                //注销返回
                receiveLogoutRspFromServer();
                break;
            // The echoed packet id is stored first, so receiveVideoDataFromServer can match it
            // with an entry saved by sendRingData; the bytes are then parsed again for the video
            // reply.
            case PACKET_TYPE_VIDEODATA:
                receiveHeartBeatRspFromServer(loginheadRspHeader);
                loginheadRspHeader.clear();
                loginheadRspHeader.setBytes(bytes);
                receiveVideoDataFromServer(loginheadRspHeader, type);
                break;
            default:
                break;
        }

    }

    /**
     * Handles a server-side logout: tears down the session and tells listeners with the drop-line
     * code and a message saying the user logged in elsewhere.
     */
    private void receiveLogoutRspFromServer() {
        checkOut();
        SosMsgList sosMsgList = new SosMsgList();
        sosMsgList.setErrorCode(ErrorCode_Dropline);
        sosMsgList.setErrorMsg("用户已在别处登录");
        notifyPushDataListenerResult(sosMsgList);
    }

    @Override
    public void onDestroy() {
        // Network callbacks are removed before checkOut so none can start a new login. Quitting
        // the looper last stops any runnable still queued on the handler.
        super.onDestroy();
        networkListener.unregisterNetCallBack(this);
        checkOut();
        mHandler.getLooper().quit();

    }

    public void logout() {
        checkOut();
    }

    /****
     * 读取用户
     ****/
    private boolean readUser() {
        // All three values are overwritten each time, possibly with null when the preferences hold
        // none.
        this.mUsername = SharedPreferencesHelper.getInstance().getDocName();
        this.mPwd = SharedPreferencesHelper.getInstance().getPassword();
        this.mDocid = SharedPreferencesHelper.getInstance().getDocid();
        // The stored login flag is returned whatever the credential values are.
        return SharedPreferencesHelper.getInstance().isLogin();
    }

    /****
     * 清除用户
     ****/
    private void clearUser() {
        this.mUsername = null;
        this.mPwd = null;
        this.mDocid = null;
    }

    // 日志输出未启用
    protected void log2File(String tag, String message) {
    }

    /**
     * Like the two-argument form, this does nothing, so errors passed here are dropped.
     */
    protected void log2File(String Tag, String content, Exception e) {
    }


    /**
     * 检测socket带用
     */
    public void checkState() {
        // Posted to the handler thread so the check runs in order with the heartbeat.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDocid == null) {
                    readUser();
                }
                // Short-circuit order: the socket probe runs only when the network is up and login
                // is confirmed; a failed check starts a new login.
                if (!networkListener.networkIsAvailable() || !heartLogin || !pushSender.socketSurvival(checkSocketPacket.getCheckPacket(mDocid))) {
                    resetLogin();
                }
            }
        });
    }

    @Override
    public void networkAvailable(int netType) {
        // Acts only when a stored login exists and no session is active. The counters and video
        // map are cleared here as well, because resetLogin only calls resetHeart when the network
        // is reported available.
        if (readUser() && !heartLogin) {
            log2File("EmergencyNetworkConnectivityListener",
                    "恢复网络重新建立连接");
            mHBPacketID = 0;
            ringPacketId = 0;
            packetIdCheckMap.clear();
            resetLogin();
        }
    }

    @Override
    public void networkError() {
        // Clears the credentials; networkAvailable reloads them through readUser when the network
        // returns.
        checkOut();
    }

    /**
     * 视频通话包ID与类型
     */
    private LinkedHashMap<Integer, Integer> packetIdCheckMap = new LinkedHashMap<>();


    /**
     * 发送视频通话包
     *
     * @param result 信息包
     */

    public void sendRingData(byte[] result, int type) {
        try {
            // Skips the send when there is no stored login or the payload is empty; a null payload
            // throws and the empty catch drops it.
            if (!readUser() || result.length <= 0) {
                return;
            }

            // Video packets fill the common fields by hand and carry no doctor id or device token.
            serviceDataPushHeader.clear();
            serviceDataPushHeader.packField(
                    "emergency.header.field.identifier",
                    31399);
            serviceDataPushHeader.packField(
                    "emergency.header.field.package_length", 0);
            serviceDataPushHeader.packField(
                    "emergency.header.field.version", 1);
            serviceDataPushHeader.packField(
                    "emergency.header.field.unused ", 0);
            serviceDataPushHeader.packField("emergency.header.field.packet_type",
                    TCPCommunicationService.PACKET_TYPE_VIDEODATA);
            serviceDataPushHeader.packField(
                    "emergency.header.field.packet_id", ringPacketId);
            //data
            serviceDataPushHeader.packField(
                    "emergency.header.field.data_length", result.length);
            serviceDataPushHeader.packField(
                    "emergency.header.field.data", result);
            serviceDataPushHeader.packField(
                    "emergency.header.field.package_length",
                    serviceDataPushHeader.getLength() - 2);

            // Types 1 and 3 are saved under their packet id. For example, sending type 3 with
            // ringPacketId 5 saves {5:3}, and a reply echoing id 5 is then marked with heartType
            // 1.
            if (type == 1 || type == 3) {
                packetIdCheckMap.put(ringPacketId, type);
            }

            pushSender.sendPacket(serviceDataPushHeader.getBytes());
            // Video packets use their own counter, separate from the heartbeat ids.
            ringPacketId++;
        } catch (Exception e) {
        }
    }

    /**
     * 通话纪录
     *
     * @param response
     */
    private void receiveVideoDataFromServer(EmergencyMessageHeader response, int type) {
        // Video replies are mapped from their error code to a VideoMsg for listeners. Code 8
        // starts a new login without telling listeners, and unknown codes are ignored.
        switch (type) {
            case PACKET_TYPE_VIDEODATA:
                try {
                    int errcode = response.getIntField("emergency.header.field.error_code");
                    switch (errcode) {
                        case 0:
                            VideoMsg videoMsg = new VideoMsg();
                            videoMsg.setErrorCode(errcode);
                            // Marks the reply when its echoed id belongs to a saved type 1 or 3
                            // request.
                            if (packetIdCheckMap.containsKey(mRE_HBPacketID)) {
                                videoMsg.setHeartType(1);
                            }
                            notifyPushDataListenerResult(videoMsg);
                            break;
                        case 1:
                        case 2:
                            VideoMsg wrongLoginMsg = new VideoMsg();
                            wrongLoginMsg.setErrorCode(errcode);
                            wrongLoginMsg.setErrMsg("用户名跟密码错误");
                            notifyPushDataListenerResult(wrongLoginMsg);
                            break;
                        case 3:
                        case 5:
                        case 7:
                            VideoMsg networkErrorMsg = new VideoMsg();
                            networkErrorMsg.setErrorCode(errcode);
                            networkErrorMsg.setErrMsg("网络链接错误");
                            notifyPushDataListenerResult(networkErrorMsg);
                            break;
                        case 6:
                        case 9:
                        case 10:
                        case 13:
                            VideoMsg dataErrorMsg = new VideoMsg();
                            dataErrorMsg.setErrorCode(errcode);
                            dataErrorMsg.setErrMsg("数据错误格式错误");
                            notifyPushDataListenerResult(dataErrorMsg);
                            break;
                        case 8:
                            // 重新登录
                            resetLogin();
                            break;
                        case 11:
                            VideoMsg callExistsMsg = new VideoMsg();
                            callExistsMsg.setErrorCode(errcode);
                            callExistsMsg.setErrMsg("视频通话已存在，无法发起新会议");
                            notifyPushDataListenerResult(callExistsMsg);
                            break;
                        case 12:
                            VideoMsg callEndedMsg = new VideoMsg();
                            callEndedMsg.setErrorCode(errcode);
                            callEndedMsg.setErrMsg("视频通话结束");
                            notifyPushDataListenerResult(callEndedMsg);
                            break;
                        case 14:
                            VideoMsg callFullMsg = new VideoMsg();
                            callFullMsg.setErrorCode(errcode);
                            callFullMsg.setErrMsg("视频通话人员超出上限");
                            notifyPushDataListenerResult(callFullMsg);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    log2File("videoMsg", "receiveDataFromServer", e);
                }
                break;
            // A server video push carries its VideoMsg as UTF-8 JSON in the data field; an empty
            // field is ignored.
            case PACKET_TYPE_SERVICEVIDEODATA:
                try {
                    byte[] msg = response.getByteArrayField("emergency.header.field.data");
                    if (msg != null && msg.length > 0) {
                        String content = new String(msg, "UTf-8");
                        VideoMsg videoMsg = mGson.fromJson(content, VideoMsg.class);
                        notifyPushDataListenerResult(videoMsg);
                    }
                } catch (Exception e) {
                    log2File("receiveDataFromServer", "receiveDataFromServer", e);
                }
                break;
        }
    }
}

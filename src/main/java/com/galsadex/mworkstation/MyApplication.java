/*
 * Application object that wires the app's long-lived services together and reacts to server push
 * messages. At startup it binds the TCP, audio-record and gray services, starts network listening,
 * and schedules a one-minute alarm whose broadcast rebinds or health-checks the TCP service. Once
 * the TCP service is bound, pushed messages flow through pushDataListener: it stores them, raises
 * unread counts and notifications, stops recording or the floating video when the user is removed
 * or an emergency ends, and hands one-key notices to handleOneKeyNotification. Ring messages open
 * the call screen unless the static CALLRING, CHATVIDEO or WINDOWFLOOD flags mark video as busy.
 * Drop-line or password errors send the user back to login through reLogin.
 */
package com.galsadex.mworkstation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.galsadex.mworkstation.activity.AlertMessaeActivity;
import com.galsadex.mworkstation.activity.CallRingActivity;
import com.galsadex.mworkstation.activity.LoginActivity;
import com.galsadex.mworkstation.agora.openvcall.model.WorkerThread;
import com.galsadex.mworkstation.common.ViseContext;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.database.manager.ManualInputManager;
import com.galsadex.mworkstation.database.manager.ScanHistoryManager;
import com.galsadex.mworkstation.database.manager.SosMsgManager;
import com.galsadex.mworkstation.database.manager.UnReadMessagesManager;
import com.galsadex.mworkstation.database.util.DaoManager;
import com.galsadex.mworkstation.entity.AlertMessaeEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.ManualInputEntity;
import com.galsadex.mworkstation.entity.OurDoctor;
import com.galsadex.mworkstation.entity.ScanHistoryEntity;
import com.galsadex.mworkstation.entity.chat.Doctor;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgCreator;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.entity.chat.UnReadMessages;
import com.galsadex.mworkstation.entity.chat.VideoMsg;
import com.galsadex.mworkstation.entity.dao.DaoSession;
import com.galsadex.mworkstation.http.HttpRequestManager;
import com.galsadex.mworkstation.record.AudioServer;
import com.galsadex.mworkstation.server.GrayService;
import com.galsadex.mworkstation.server.VoipFloatService;
import com.galsadex.mworkstation.tcp.DataSendHelper;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.tcp.EmergencyNetworkConnectivityListener;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.CrashHandler;
import com.galsadex.mworkstation.utils.FileUtils;
import com.galsadex.mworkstation.utils.NotficationsHelper;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.StartAppUtil;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.video.JianXiCamera;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
	/**
	 * One of three static flags read by isVideoBusy; while any of them is true, ring pushes do not
	 * open the call screen and one-key notices open no alert screen.
	 */
	public static boolean CALLRING = false;
	/**
	 * Also required to be true before a removal or end-of-emergency push stops the floating video
	 * service.
	 */
	public static boolean WINDOWFLOOD = false;
	// 视频聊天Activity
	public static boolean CHATVIDEO = false;
	/**
	 * Value of the stored online flag that means offline; getAllEmergencyNotRead rebuilds unread
	 * counts whenever the stored value equals it.
	 */
	public static final String OFFLINE = "0";
	/**
	 * Action of the package-restricted broadcast that pushDataListener sends when this doctor
	 * creates an emergency; attachDeviceReceiver reads the emergency id from its "attachID" extra.
	 */
	public static final String ATTACH_DEVICE_ACTION = "com.galsadex.mworkstation.attach.device";

	/**
	 * Together with sosid, marks one emergency whose pushes are neither stored nor notified; the
	 * pair is only read in pushDataListener.
	 */
	public static volatile boolean aidShow = false;
	public static volatile long sosid = 0;
	/**
	 * Unread message count per emergency id; null until getAllEmergencyNotRead builds it, and
	 * setEmergencyNotRead ignores updates while it is null.
	 */
	public volatile HashMap<Long, Long> notReadNumList;

	public static volatile long isJoin = -1;
	//正在与谁视频
	public static long currentShowID = -1;

	/**
	 * Assigned in the constructor and again in onCreate, so getInstance returns this object before
	 * onCreate runs.
	 */
	private static MyApplication instance;
	private List<TCPCommunicationService.PushDataListener> mPushDataListeners;
	private SharedPreferencesHelper helper;
	/**
	 * Set by mServiceConnection once the bind completes and cleared on disconnect; callers that
	 * need it go through getTcpService, which rebinds when it is null.
	 */
	private TCPCommunicationService mTcpService;
	private EmergencyNetworkConnectivityListener mNetworkListener;
	private WorkerThread mWorkerThread;
	private String currentChannelName;
	private SosMsg mVideoMsg;

	/**
	 * Group and channel are kept in fields because binding is asynchronous; voipServerConn reads
	 * them when the service connects.
	 */
	private ArrayList<OurDoctor> mgroup;
	private String channelName;
	private HttpRequestManager requestManager;
	private NotficationsHelper notificationsHelper;

	/**
	 * Publishes the singleton as soon as the object exists, before any lifecycle callback.
	 */
	public MyApplication() {
		instance = this;
	}

	public List<ManualInputEntity> getBindDeviceList() {
		return mBindDeviceList;
	}

	/**
	 * Starts as an empty list in onCreate; nothing shown here adds to it.
	 */
	private List<ManualInputEntity> mBindDeviceList;
	/**
	 * Emergency being recorded; its account name is shown in the toasts raised when a push stops
	 * the recording.
	 */
	private Emergency mRecordingEmergency;

	public Emergency getRecordingEmergency() {
		return mRecordingEmergency;
	}

	public void setRecordingEmergency(Emergency mRecordingEmergency) {
		this.mRecordingEmergency = mRecordingEmergency;
	}

	/**
	 * Returns true when any of the incoming-call, video-chat or floating-window flags is set.
	 */
	public boolean isVideoBusy() {
		if (CALLRING || CHATVIDEO || WINDOWFLOOD)
			return true;
		return false;
	}

	public void setVideoMsg(SosMsg videoMsg) {
		this.mVideoMsg = videoMsg;
	}

	public SosMsg getVideoMsg() {
		return mVideoMsg;
	}

	/**
	 * Each start* call below only requests a bind, and bindService completes asynchronously, so
	 * mTcpService, recordServer and grayService are still null when onCreate returns.
	 */
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init(this);

		//API 请求封装类
		requestManager = new HttpRequestManager();
		//初始化URL
		NetConfig.updateBasePath();
		// 启动adb 捕获应用网络
		Stetho.initializeWithDefaults(this);
		// Must be created before any push arrives, since addNotification and cancelNotification
		// use it without a null check.
		notificationsHelper = new NotficationsHelper(this);
		// 启动网络监听
		mNetworkListener = new EmergencyNetworkConnectivityListener(getApplicationContext());
		// Listening starts here, so isNetAvailable can be called from this point on.
		mNetworkListener.startListening();
		mPushDataListeners = new ArrayList<>();
		// Registered before the TCP service is bound, so the broadcast sent from a
		// create-emergency push always has a receiver.
		registerAttachBroadcast();
		//启动请求接口的服务
		startTCPService();
		//初始化录音服务
		startRecordServer();

		ViseContext.getInstance().init(this);
		// Schedules the repeating TCP check and registers its receiver.
		startAlarmPush();
		initX5();
		mBindDeviceList = new ArrayList<>();

		startGrayService();
		
		initSmallVideo();
	}

	/**
	 * Wires ATTACH_DEVICE_ACTION to attachDeviceReceiver through the same registration helper used
	 * for the alarm receiver.
	 */
	public void registerAttachBroadcast() {
		IntentFilter  devicefilter = new IntentFilter();
		devicefilter.addAction(ATTACH_DEVICE_ACTION);
		registerLocalReceiver(attachDeviceReceiver, devicefilter);
	}

	public void registerLocalReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists from API 33, so only there is the flag-taking overload used
		// to keep other apps' broadcasts out; older versions ask the sender for the app's own
		// signature permission (AndroidManifest.xml).
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.OWN_BROADCAST", null);
		}
	}

	/**
	 * Only stored and read through the setter and getter below.
	 */
	private boolean isUpdate = false;

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean update) {
		isUpdate = update;
	}

	public HttpRequestManager getRequestManager() {
		return requestManager;
	}

	public String getCurrentChannelName() {
		return currentChannelName;
	}

	public void setCurrentChannelName(String currentChannelName) {
		this.currentChannelName = currentChannelName;
	}

	/**
	 * Stores the group and channel, then either drives the already-bound service directly or binds
	 * it; in that case voipServerConn forwards the stored values on connect.
	 */
	public void startVoipServer(ArrayList<OurDoctor> group,String channel) {
		mgroup = group;
		channelName = channel;
		// Already bound: onServiceConnected will not run again.
		if (voipFloatService != null) {
			voipFloatService.startServerViewAndVideo(mgroup, channelName);
			return;
		}
		// An explicit component makes the bind target this package's VoipFloatService only.
		ComponentName comp = new ComponentName(MyApplication.this.getPackageName(), VoipFloatService.class.getName());
		Intent bindIntent = new Intent(this , VoipFloatService.class);
		bindIntent.setComponent(comp);
		bindService(bindIntent , voipServerConn , BIND_AUTO_CREATE);

	}

	public VoipFloatService getVoipFloatService(){
		return voipFloatService;
	}

	/**
	 * Does nothing until the service is bound; the service stays bound, so a later startVoipServer
	 * reuses it through the direct path.
	 */
	public void stopVoipServer(){

		if(voipFloatService != null) {
			voipFloatService.stopServer();
			channelName =  null;
			mgroup = null;
		}
	}
	/**
	 * Android only calls onTerminate in emulated processes, so these unregister steps do not run
	 * on real devices.
	 */
	public void onTerminate(){
		super.onTerminate();
		if(mNetworkListener != null)
		mNetworkListener.stopListening();
		
		if(attachDeviceReceiver != null)
		unregisterReceiver(attachDeviceReceiver);
		
		unregisterPushListener(pushDataListener);
		
		if(receiver != null)
		unregisterReceiver(receiver);
		
	}

	/**
	 * No-op while the TCP service is not bound; the listener is not queued and has to be
	 * registered again after binding.
	 */
	public void  registerPushListener(TCPCommunicationService.PushDataListener pushListener){

		if(mTcpService != null && pushListener != null)
		mTcpService.registerPushDataListener(pushListener);
	}

	public void unregisterPushListener(TCPCommunicationService.PushDataListener pushListener){

		if(mTcpService != null && pushListener != null)
		mTcpService.unregisterPushDataListener(pushListener);
	}


	/**
	 * On connect, takes the service from the local binder and attaches both push listeners; a
	 * failed cast or registration triggers a fresh bind.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			mTcpService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				TCPCommunicationService.LocalBinder binder = (TCPCommunicationService.LocalBinder) service;
				mTcpService = binder.getService();
				//注册监听
				MyApplication.this.registerPushListener(pushDataListener);
				// getTcpService returns the just-set field here, so no second bind is started.
				getTcpService().registerPushRingDataListener(pushDataRingListener);
			} catch (Exception e) {
				startTCPService();
			}

		}
	};

	/**
	 * Keeps a reference to the gray service; a failure while reading the binder retries the bind.
	 */
	private ServiceConnection grayServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				GrayService.LocalBinder binder = (GrayService.LocalBinder) service;
				grayService = binder.getService();
			} catch (Exception e) {
				startGrayService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			grayService = null;
		}
	};

	/**
	 * Same pattern for the audio-record service: store on connect, retry the bind on failure,
	 * clear on disconnect.
	 */
	private ServiceConnection recordServerConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				AudioServer.LocalBinder binder = (AudioServer.LocalBinder) service;
				recordServer = binder.getService();
			} catch (Exception e) {
				startRecordServer();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			recordServer = null;
		}

	};

	/**
	 * Starts the floating view with the group and channel saved by startVoipServer; exceptions
	 * during connect are dropped without a retry.
	 */
	private ServiceConnection voipServerConn = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				VoipFloatService.LocalBinder binder = (VoipFloatService.LocalBinder) service;
				voipFloatService = binder.getService();
				voipFloatService.startServerViewAndVideo(mgroup , channelName);
			} catch (Exception e) {

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			voipFloatService = null;
		}
	};

	private VoipFloatService voipFloatService;
	private GrayService grayService;

	/**
	 * When the service is not yet bound, this starts a bind and still returns null for this call;
	 * a later call returns the service once onServiceConnected has run.
	 */
	public AudioServer getRecordServer() {
		if (recordServer == null)
			startRecordServer();
		return recordServer;
	}

	private AudioServer recordServer;

	/**
	 * Same lazy rebind as getRecordServer: a null result means the bind is still pending.
	 */
	public TCPCommunicationService getTcpService() {
		if (mTcpService == null)
			startTCPService();
		return mTcpService;
	}

	/**
	 * Gray-service getter with the same lazy rebind and possible null result.
	 */
	public GrayService getGrayService() {
		if (grayService == null)
			startGrayService();
		return grayService;
	}

	/**
	 * Returns true and sends the user to login only for the drop-line or wrong-password codes
	 * while logged in; callers use false to show their own error instead.
	 */
	public boolean reLogin(int errCode) {

		if(helper == null) {
			helper = SharedPreferencesHelper.getInstance();
		}
		if((TCPCommunicationService.ErrorCode_Dropline == errCode || TCPCommunicationService.ErrorCode_Password == errCode) && SharedPreferencesHelper.getInstance().isLogin()) {
			reLogin("当前用户已掉线,请重新登录");
			return true;
		}

		return false;
	}

	/**
	 * Logs out over TCP when bound, otherwise only starts a bind; then clears notifications,
	 * blocks new ones, marks the user logged out, closes all activities and opens the login
	 * screen.
	 */
	public void reLogin(String errMsg) {
		if(helper == null) {
			helper = SharedPreferencesHelper.getInstance();
		}

		if(!TextUtils.isEmpty(errMsg)) {
			ToastHint.getInstance().showHint(errMsg);
		}

		if(mTcpService != null) {
			mTcpService.logout();
		}else {
			getTcpService();
		}

		if(notificationsHelper != null)
			notificationsHelper.cancel();
		// Stays false until setNotification(true) is called, so no push notifications appear after
		// a forced logout.
		isNotification = false;
		helper.updateLogin(false);
		AppManager.getInstance().finishAllActivity();
		Intent goLogin = new Intent(this, LoginActivity.class);
		// NEW_TASK is required to start an activity from the application context.
		goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(goLogin);

	}

	/**
	 * Gate for addNotification; initially true and switched off by reLogin.
	 */
	private boolean isNotification = true;

	public void setNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}

	public void addNotification(SosMsg sosMsg) {
		if(isNotification)
		notificationsHelper.addNotification(sosMsg);
	}

	public void cancelNotification(long sosid) {
		notificationsHelper.cancel(sosid);
	}

	public void cancelAllNotification() {
		notificationsHelper.cancel();
	}

	/**
	 * 60 * 1000 = 60,000 ms, one minute between TCP checks.
	 */
	private final long INTERVAL_MILLIS = 60 * 1000;

	/**
	 * Cancels any earlier alarm first; the first fire time of 1000 ms after the epoch is already
	 * past, so the alarm fires at once and then about every minute.
	 */
	public void startAlarmPush() {
		stopAlarmPush();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.galsadex.mCPC.tcp.tcpcommunicationservice");
		// Request code 1 and the same action make this PendingIntent match the one stopAlarmPush
		// builds, which is what lets cancel find it.
		PendingIntent p_intent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 1000, INTERVAL_MILLIS, p_intent);
		registerReceive();
	}

	/**
	 * Rebuilds an equal PendingIntent, so AlarmManager.cancel removes the alarm set by
	 * startAlarmPush.
	 */
	public void stopAlarmPush() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.galsadex.mCPC.tcp.tcpcommunicationservice");
		PendingIntent p_intent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(p_intent);
	}

	/**
	 * Binds with BIND_AUTO_CREATE, so the service is created if it is not running;
	 * recordServerConn receives the result.
	 */
	public void startRecordServer() {
		ComponentName comp = new ComponentName(this.getPackageName(), AudioServer.class.getName());
		Intent intent = new Intent(this, AudioServer.class).setComponent(comp);
		bindService(intent, recordServerConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called at startup and whenever mTcpService is found null; mServiceConnection attaches the
	 * push listeners after each connect.
	 */
	public void startTCPService() {
		ComponentName comp = new ComponentName(this.getPackageName(), TCPCommunicationService.class.getName());
		Intent intent = new Intent(this, TCPCommunicationService.class).setComponent(comp);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * The extra startService makes the gray service a started service, so it keeps running even if
	 * the bind is later dropped.
	 */
	public void startGrayService() {
		ComponentName comp = new ComponentName(this.getPackageName(), GrayService.class.getName());
		Intent intent = new Intent(this, GrayService.class).setComponent(comp);
		bindService(intent, grayServiceConn, Context.BIND_AUTO_CREATE);
		startService(new Intent(this, GrayService.class));
	}

	/**
	 * Registers the receiver for the alarm action; startAlarmPush calls this on each start.
	 */
	public void registerReceive() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galsadex.mCPC.tcp.tcpcommunicationservice");
		registerLocalReceiver(receiver, filter);
	}

	/**
	 * On each alarm tick, rebinds the TCP service when it is not bound, otherwise asks the bound
	 * service to check its state.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.galsadex.mCPC.tcp.tcpcommunicationservice".equals(intent.getAction())) {
				if( mTcpService == null)
				startTCPService();
				else
				mTcpService.checkState();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public EmergencyNetworkConnectivityListener getNetworkListener() {
		return mNetworkListener;
	}

	/**
	 * Relies on mNetworkListener, which onCreate creates, so it must not be called before
	 * onCreate.
	 */
	public boolean isNetAvailable() {
		return mNetworkListener.networkIsAvailable();
	}

	/**
	 * For each default scan-history device whose id contains "R3A" or "RLT", registers a
	 * bind-result listener and sends a bind message for the emergency id in "attachID".
	 */
	BroadcastReceiver attachDeviceReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent attachDeviceIntent) {
			if(ATTACH_DEVICE_ACTION .equals(attachDeviceIntent.getAction())) {

				List<ScanHistoryEntity> tempList = ScanHistoryManager.queryScanHistoryByDefault(true);
				if(tempList != null && tempList.size()  > 0) {
					for(ScanHistoryEntity entity : tempList) {
						String deviceId = entity.getDeivceId();
						if(deviceId.contains("R3A") || deviceId.contains("RLT")){
							long ID = attachDeviceIntent.getLongExtra("attachID", -1);
							// A missing id returns from the whole receiver, so no later device in
							// the list is bound either.
							if(-1 == ID){
								ToastHint.getInstance().showHint("未获取到急救信息！");
								return;
							}
							DataSendHelper.getInstance().registerSendDataListener(new AutoBindSendDataListener(entity));
							SosMsg createBindDeviceMsg = SosMsgCreator.getInstance().createBindDeviceMsg(deviceId,ID);
							DataSender.getInstance().sendDataDevices(createBindDeviceMsg);
						}
					}
				}
			}

		}
	};
	/**
	 * True only for a DEL_DOCS_MSG whose doctor list includes the logged-in doctor, that is, when
	 * this user was removed from the group.
	 */
	public boolean isContainMe(SosMsg sosMsg){
		if(sosMsg.getType() != SosMsgType.DEL_DOCS_MSG) return false;
		if(isMydoc(sosMsg)) return true;
		return false;
	}
	/**
	 * Compares the stored doctor id text with each listed doctor's id; an empty list or an empty
	 * stored id gives false.
	 */
	public boolean isMydoc(SosMsg sosMsg) {
		if(sosMsg.getDoclst() == null || sosMsg.getDoclst().size() == 0) return false;
		String myID = SharedPreferencesHelper.getInstance().getDocid();
		if(TextUtils.isEmpty(myID))
		return false;
		List<Doctor> doclst = sosMsg.getDoclst();
		for(Doctor doctor : doclst ) {
			if(myID.equals(doctor.getDocid())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Handles pushed message lists; only the first message is used, read notices are skipped, and
	 * a non-zero error code is passed to reLogin.
	 */
	TCPCommunicationService.PushDataListener pushDataListener = new TCPCommunicationService.PushDataListener(){

		@Override
		public void receiverPushData(SosMsgList msgList) {
			if(msgList != null) {
				int errorCode = msgList.getErrorCode();
				if(errorCode == 0) {
					if(msgList.exist()){
						SosMsg sosMsg = msgList.getMsglst().get(0);
						if(sosMsg.getType() != SosMsgType.MSG_READ_NOTIFY) {
							switch (sosMsg.getType()){
								case SosMsgType.CREATE_EMERGENCY:
									if(sosMsg.getType()== SosMsgType.CREATE_EMERGENCY){
										// Remembers the emergency just created as the one
										// currently shown.
										currentShowID = sosMsg.getMeid();
									}
									//本人创建的急救，自动绑定默认设备
									if(sosMsg.getType() == SosMsgType.CREATE_EMERGENCY &&
											sosMsg.getDocid() == Integer.parseInt(SharedPreferencesHelper.getInstance().getDocid())){
										Log.e("beforeSendBroadcast", String.valueOf(sosMsg.getMeid()));
										Intent attachIntent = new Intent(ATTACH_DEVICE_ACTION);
										// setPackage limits the broadcast to this app, where
										// attachDeviceReceiver picks it up.
										attachIntent.setPackage(getPackageName());
										attachIntent.putExtra("attachID",sosMsg.getMeid());
										sendBroadcast(attachIntent);
									}									
								break;
							}
							// Pushes for the emergency marked by aidShow and sosid skip storing
							// and notifying; handleOneKeyNotification still runs for them.
							if(!(aidShow && sosid != 0 && sosMsg.getMeid() == sosid)) {
								// During a video chat, or for the marked emergency id, the message
								// is not saved; it only takes the notify-then-cancel path in the
								// else branch.
								if(sosMsg.getMeid() != sosid && !CHATVIDEO) {
									sosMsg.setStatus(1);
									SosMsgManager.insertSosMsg(sosMsg);
									// Adds 1 to the emergency's unread count, or starts it at 1
									// when the map has no entry for it.
									setEmergencyNotRead(sosMsg.getMeid(), 1L);
									if(isContainMe(sosMsg)){//被移出群组
										// Recording is stopped only when it belongs to the
										// emergency the user was removed from; otherwise the
										// floating video on that emergency's channel is stopped.
										if(MyApplication.getInstance().getRecordServer() != null && MyApplication.getInstance().getRecordServer().isRecording() &&
												sosMsg.getMeid() == MyApplication.getInstance().getRecordServer().getCurrentSosid()){
											ToastHint.getInstance().showHint("您已经被"+sosMsg.getDocname()+"移出"+MyApplication.getInstance().getRecordingEmergency().getAccountName()+"群组，录音已结束");
											MyApplication.getInstance().getRecordServer().stopRecord(true,true);
										}else{
											if(MyApplication.getInstance().getVoipFloatService() != null &&
													sosMsg.getMeid().equals(Long.parseLong(MyApplication.getInstance().getVoipFloatService().getChannelName())) &&
													WINDOWFLOOD){
												ToastHint.getInstance().showHint("您已经被"+sosMsg.getDocname()+"移出群组，视频通话已结束");
												MyApplication.getInstance().stopVoipServer();
											}
										}
									}else{
										// Ending an emergency stops recording or the floating
										// video the same way as a removal.
										if(SosMsgType.END_EMERGENCY == sosMsg.getType()){
											if(MyApplication.getInstance().getRecordServer() != null && MyApplication.getInstance().getRecordServer().isRecording() &&
													sosMsg.getMeid() == MyApplication.getInstance().getRecordServer().getCurrentSosid())
											{
												ToastHint.getInstance().showHint(MyApplication.getInstance().getRecordingEmergency().getAccountName()+"急救已结束，录音已停止");
												MyApplication.getInstance().getRecordServer().stopRecord(true,true);
											}else{
												if(MyApplication.getInstance().getVoipFloatService() != null &&
														sosMsg.getMeid().equals(Long.parseLong(MyApplication.getInstance().getVoipFloatService().getChannelName())) &&
														WINDOWFLOOD){
													ToastHint.getInstance().showHint("急救已结束，视频通话已结束");
													MyApplication.getInstance().stopVoipServer();
												}
											}
										}
									}
									// Notifies only when the stored online flag is "1" and the
									// alert screen is not on top.
									if("1".equals(SharedPreferencesHelper.getInstance().getOnline()) && !AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("AlertMessaeActivity"))
									addNotification(sosMsg);
								}else {
									if("1".equals(SharedPreferencesHelper.getInstance().getOnline()) && !AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("AlertMessaeActivity")){
										// Adds the notification and then cancels it by emergency
										// id.
										addNotification(sosMsg);
										cancelNotification(sosMsg.getMeid());
									}
								}
							}
							// Runs for every message except read notices, whichever branch above
							// was taken.
							handleOneKeyNotification(sosMsg);
						}
					}
				} else {
					//掉线时结束录音
					if(TCPCommunicationService.ErrorCode_Dropline == msgList.getErrorCode() && MyApplication.getInstance().getRecordServer() != null
							&& MyApplication.getInstance().getRecordServer().isRecording()){
						// On a drop-line error, an ongoing recording is stopped before reLogin
						// moves to the login screen.
						ToastHint.getInstance().showHint("您已经掉线，录音已结束");
						MyApplication.getInstance().getRecordServer().stopRecord(true,false);
					}
					reLogin(errorCode);
				}
			}

		}

	};
	/**
	 * Ring types 1 and 3 open the incoming-call screen when video is not busy; other types are
	 * ignored.
	 */
	TCPCommunicationService.PushDataRingListener pushDataRingListener = new TCPCommunicationService.PushDataRingListener(){
		@Override
		public void receiverPushRingData(VideoMsg videoMsg) {
			if (videoMsg != null) {
				switch (videoMsg.getType()) {
					case 1:
					case 3:
						if (!isVideoBusy()) {
							// Closes the doctor-selection or alert screen if it is on top, so the
							// call screen replaces it.
							if (AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("SelectVideoDoctorActivity")) {
								AppManager.getInstance().getTopActivity().finish();
							}
							if (AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("AlertMessaeActivity")) {
								AppManager.getInstance().getTopActivity().finish();
							}
							// Unlike the other handlers, this getter result is used without a null
							// check, so the record service has to be bound before a ring arrives.
							if (MyApplication.getInstance().getRecordServer().isRecording()) {
								MyApplication.getInstance().getRecordServer().stopRecord(true, false);
								MyApplication.getInstance().getRecordServer().setReleaseResource();
								String accountName = MyApplication.getInstance().getRecordingEmergency().getAccountName();
								ToastHint.getInstance().showHint("结束" + accountName + "的录音");
							}
							Intent callIntent = new Intent(MyApplication.this.getApplicationContext(), CallRingActivity.class);
							callIntent.putExtra("videomsg", videoMsg);
							// CLEAR_TOP with NEW_TASK reuses an existing call screen and lets it
							// start from the application context.
							callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(callIntent);
						}
						break;
					default:
				}
			}
		}
	};

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Acts only when the one-key preference is on and video is not busy: end or removal pushes
	 * refresh an open alert screen, type 123 opens a new alert, and dealt notices update an alert
	 * screen already shown.
	 */
	public void handleOneKeyNotification(SosMsg sosMsg){
		if(sosMsg==null){
			return;
		}
		boolean openOneKeyNotificationFunction = SharedPreferencesHelper.getInstance().isOpenOneKeyNotificationFunction();
		if(!openOneKeyNotificationFunction){
			return;
		}
		//急救结束或被移出群组
		if(sosMsg.getType() == SosMsgType.END_EMERGENCY || isContainMe(sosMsg) ){
			if(isVideoBusy()){
				return;
			}
			// Restarts the alert screen with "RemoveMeid" only when it is already on top;
			// otherwise nothing happens.
			if(AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("AlertMessaeActivity")){
				Intent intent = new Intent(MyApplication.getInstance().getContext(),
						AlertMessaeActivity.class);
				intent.putExtra("RemoveMeid", sosMsg.getMeid());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(!isVideoBusy()){
					startActivity(intent);
				}
			}
		}else{
			if(isVideoBusy()){
				return;
			}
			// 接收到一键通知消息
			if(sosMsg.getType() == 123){
				Log.e("tcp data", sosMsg.toString());
				String docID = SharedPreferencesHelper.getInstance().getDocid();
				if( !TextUtils.isEmpty(docID)) {
					// Ignores notices sent by this doctor; the stored id must be numeric, or
					// Integer.valueOf throws.
					if( sosMsg.getDocid() == Integer.valueOf(docID)) {
						return;
					}
				}
				String hospitalid = SharedPreferencesHelper.getInstance().getHospitalId();
				// If the emergency is stored locally and its operator id differs from the stored
				// hospital id, the notice is ignored; unknown emergencies pass this check.
				Emergency emergency = EmergencyManager.queryEmergency(sosMsg.getMeid());
				if(emergency != null) {
					int operatorID = emergency.getOperatorID();
					if(!TextUtils.isEmpty(hospitalid) && !String.valueOf(operatorID).equals(hospitalid)) {
						return;
					}
				}
				// Brings the app back to the foreground before the alert screen is launched.
				if(StartAppUtil.isApplicationBroughtToBackground(MyApplication.getInstance().getApplicationContext())){
					String app_pkg = "com.galsadex.mworkstation";
					StartAppUtil.RunApp(MyApplication.getInstance().getApplicationContext(), app_pkg);
				}
				if(sosMsg.getContent() != null){
					Integer NoteID = null;
					String accountName = null;
					Integer AccountID = null;
					String noteMessage = null;
					String NoteType = null;
					Long MeID = null;
					// An empty note id or account text leaves the matching field null instead of
					// parsing it.
					if(!TextUtils.isEmpty(sosMsg.getContent().getNoteid())){
						NoteID = Integer.valueOf(sosMsg.getContent().getNoteid());
					}
					MeID = sosMsg.getMeid();
					accountName =sosMsg.getContent().getNotename();
					String account = sosMsg.getContent().getNoteaccount();
					NoteType = sosMsg.getContent().getNotetemplet();
					noteMessage = sosMsg.getContent().getNote();
					AccountID = TextUtils.isEmpty(account) ? null : Integer.valueOf(account);
					// Drops the notice only when note id, emergency id, template and name are all
					// null.
					if(NoteID == null && MeID == null && NoteType == null && accountName == null ){
						return;
					}
					AlertMessaeEntity alertMessaeEntity = new AlertMessaeEntity(NoteID,MeID,accountName,NoteType,AccountID,noteMessage);
					// Clears every shown notification before the alert screen takes over.
					cancelAllNotification();
					ArrayList<AlertMessaeEntity> AlertMessaeEntityList =new ArrayList<>();
					AlertMessaeEntityList.add(alertMessaeEntity);
					Intent intent = new Intent(MyApplication.getInstance().getContext(),
							AlertMessaeActivity.class);
					intent.putParcelableArrayListExtra("AlertMessageList",AlertMessaeEntityList);
					// False marks a new notice; the dealt-notice path below sends true.
					intent.putExtra("IsDeal",false);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if(!isVideoBusy()){
						// An ongoing recording is stopped before the alert screen opens.
						if(getInstance().getRecordServer() != null && getInstance().getRecordServer().isRecording()){
							ToastHint.getInstance().showHint("收到一键通知消息，录音已结束");
							getInstance().getRecordServer().stopRecord(true,true);
						}
						startActivity(intent);
					}
				}
			}else if(sosMsg.getType() == SosMsgType.DEALT_ONE_KEY_NOTICE){
				Log.e("tcp data", sosMsg.toString());
				if(StartAppUtil.isApplicationBroughtToBackground(MyApplication.getInstance().getApplicationContext())){
					String app_pkg = "com.galsadex.mworkstation";
					StartAppUtil.RunApp(MyApplication.getInstance().getApplicationContext(), app_pkg);
				}
				// A dealt notice is forwarded only when the alert screen is already on top.
				if(AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("AlertMessaeActivity")){
					if(sosMsg.getContent() != null){
						Integer NoteID = null;
						Long MeID = null;
						MeID = sosMsg.getMeid();
						if(!TextUtils.isEmpty(sosMsg.getContent().getNoteid())){
							NoteID = Integer.valueOf(sosMsg.getContent().getNoteid());
						}
						String noteMessage = sosMsg.getContent().getNote();
						// Skipped only when both the note id and the emergency id are null.
						if(NoteID == null && MeID == null){
							return;
						}
						AlertMessaeEntity alertMessaeEntity = new AlertMessaeEntity(NoteID,MeID,null,null,null,noteMessage);
						ArrayList<AlertMessaeEntity> AlertMessaeEntityList =new ArrayList<>();
						AlertMessaeEntityList.add(alertMessaeEntity);
						Intent intent = new Intent(MyApplication.getInstance().getContext(),
								AlertMessaeActivity.class);
						intent.putParcelableArrayListExtra("AlertMessageList",AlertMessaeEntityList);
						intent.putExtra("IsDeal",true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(!isVideoBusy()){
							if(getInstance().getRecordServer() != null && getInstance().getRecordServer().isRecording()){
								ToastHint.getInstance().showHint("收到一键通知消息，录音已结束");
								getInstance().getRecordServer().stopRecord(true,true);
							}
							startActivity(intent);
						}
					}
				}
			}
		}
	}
	/**
	 * Setting the map to null forces the next getAllEmergencyNotRead call to rebuild it.
	 */
	public void clearEmergencyNotRead(){
		if(notReadNumList != null){
			notReadNumList.clear();
			notReadNumList = null;
		}
	}
	/**
	 * Rebuilds counts when the map is null, the user is offline, or isShould forces it; each
	 * emergency's entry is written into the map and the returned rows are saved in one
	 * transaction.
	 */
	public void getAllEmergencyNotRead(List<Emergency> emergencies, boolean isShould) {
		if(notReadNumList == null ||OFFLINE.equals(SharedPreferencesHelper.getInstance().getOnline()) || isShould) {
			if(notReadNumList == null){
				notReadNumList = new HashMap<>();
			}
			// An empty list leaves a non-null empty map, so later calls skip the rebuild unless
			// offline or forced.
			if(emergencies == null || emergencies.size() == 0) return;
			List<UnReadMessages> unReadMsgList = new ArrayList<>();
			UnReadMessages unMessage;
			for(int i = 0; i < emergencies.size(); i++){
				unMessage = UnReadMessagesManager.insertUnReadMessages(notReadNumList,emergencies.get(i).getID(),emergencies.get(i).getMessages());
				if(unMessage != null){
					unReadMsgList.add(unMessage);
				}
			}
			Log.e("DbTime","unreadMsg size : " + unReadMsgList.size());
			UnReadMessagesManager.getUnReadMessagesDao().insertOrReplaceInTx(unReadMsgList);
		}
	}

	/**
	 * A count of -1 resets the entry to 0, and any other value is added; for example, with 3
	 * stored for id 7, passing 1 gives 4, and passing -1 gives 0.
	 */
	public void setEmergencyNotRead(Long ID,long noReadNum){
		if(notReadNumList != null){
			if(!notReadNumList.containsKey(ID)){
				if(noReadNum == -1){
					notReadNumList.put(ID,0L);
				}else{
					notReadNumList.put(ID,noReadNum);
				}
			}else{
				if(noReadNum == -1){
					noReadNum = 0;
				}else{
					noReadNum = noReadNum + notReadNumList.get(ID);
				}
				Log.e("NotRead","setID : "+ID +"  setnotreadNUm : "+noReadNum);
				notReadNumList.put(ID,noReadNum);
			}
		}
	}
	/**
	 * Returns 0 when the map is null or has no entry for the id.
	 */
	public long getEmergencyNotRead(Long ID){
		long notreadNUm = 0;
		if(notReadNumList != null) {
			if(notReadNumList.size() > 0){
				if(notReadNumList.containsKey(ID)){
					notreadNUm = notReadNumList.get(ID);
				}
			}
			Log.e("NotRead","ID : "+ID +"  notreadNUm : "+notreadNUm);
		}
		return notreadNUm;
	}

	/**
	 * Starts X5 WebView setup; the callback only logs whether the view init finished.
	 */
	private void initX5() {
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean finished) {
				Log.d("app", " onViewInitFinished is " + finished);

			}

			@Override
			public void onCoreInitFinished() {
			}
		};

		QbSdk.initX5Environment(getApplicationContext(), cb);

	}

	/**
	 * Synchronized lazy start: the first caller creates the thread, starts it and blocks until it
	 * reports ready, and later callers get the same thread.
	 */
	public synchronized void initWorkerThread() {
		if (mWorkerThread == null) {
			mWorkerThread = new WorkerThread(getApplicationContext());
			mWorkerThread.start();
			mWorkerThread.waitForReady();
		}
	}

	public synchronized WorkerThread getWorkerThread() {
		return mWorkerThread;
	}

	/**
	 * Interrupts the thread and drops the reference, so the next initWorkerThread creates a new
	 * one.
	 */
	public void stopWorkerThread() {
		if (mWorkerThread != null) {
			mWorkerThread.interrupt();
			mWorkerThread = null;
		}
	}

	/**
	 * Delegates to DaoManager with this application as the context.
	 */
	public static DaoSession getDaoSession() {
		return DaoManager.getInstance().getDaoSession(getInstance());
	}
	private AudioManager audioManager;
	/**
	 * Looks up the system AudioManager once and caches it.
	 */
	public AudioManager getAudioManager() {
		if(audioManager == null) {
			audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		}
		return audioManager;
	}

	/**
	 * The cache path is set before initialize is called.
	 */
	public void initSmallVideo() {
		JianXiCamera.setVideoCachePath(FileUtils.getCacheFilePath("/mEmergency/video/", getApplicationContext()));
		JianXiCamera.initialize(false,null);
	}
	/**
	 * Registered once per device being bound: on a BIND_DEVICE_MSG whose device text contains this
	 * entity's name, it saves the device and unregisters itself.
	 */
	private static class AutoBindSendDataListener implements DataSendHelper.SendDataListener{
		private ScanHistoryEntity mScanHistoryEntity;
		public AutoBindSendDataListener(ScanHistoryEntity scanHistoryEntity) {
			this.mScanHistoryEntity = scanHistoryEntity;
		}

		@Override
		public void sendDataResult(SosMsgList sosMsgList) {
			// A result without a message list is ignored, even when it carries an error code.
			if(sosMsgList.getMsglst() != null) {
				if(sosMsgList.getErrorCode() == 0) {
					if(sosMsgList.getMsglst().size() > 0) {
						SosMsg sosMsg = sosMsgList.getMsglst().get(0);
						if(SosMsgType.BIND_DEVICE_MSG == sosMsg.getType()) {
							Log.e("bindDevice", "bind success 5" + sosMsg.getDatadevice());
							// Results for other devices leave the listener registered, so it can
							// still match a later result.
							if(mScanHistoryEntity != null && sosMsg.getDatadevice().contains(mScanHistoryEntity.getDeviceName())) {
								ManualInputEntity e = new ManualInputEntity();
								e.setDeviceNumber(mScanHistoryEntity.getDeivceId());
								e.setDeviceName(sosMsg.getDatadevice());
								ManualInputManager.insertOrUpdate(e);
								DataSendHelper.getInstance().unregisterSendDataListener(this);
							}
						}
					}
				} else if(MyApplication.getInstance().reLogin(sosMsgList.getErrorCode())) {
					// 掉线之类的
				}else {
					// Any other error is shown to the user and ends this listener.
					ToastHint.getInstance().showHint(sosMsgList.getErrorMsg());
					DataSendHelper.getInstance().unregisterSendDataListener(this);
					Log.e("bindDevice", "bind failed 6 " + sosMsgList.getErrorCode() + " " + sosMsgList.getErrorMsg());
				}
			}
		}
	}
}

/*
 * Posts one shared notification for each incoming SOS message and plays a sound chosen by the
 * message type. Tapping the notification sends a broadcast back to the inner receiver, which opens
 * the emergency list, the chat screen or the notice screen according to an int extra.
 * addNotification calls makeDefault, which calls makeDefaultIntent; that method looks up the
 * stored emergency and sets the emergency and isDisturb fields. addNotification and the receiver
 * read those fields afterwards, so the intent must be built before the sound is chosen. Every
 * notification uses the same id, so each new one replaces the previous one.
 */
package com.galsadex.mworkstation.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galsadex.mworkstation.AppManager;
import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.NoticeActivity;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.vise.log.ViseLog;

import java.util.HashMap;

public class NotficationsHelper {

	private SoundPool mSoundPools;
	private NotificationManager mNotificationManager;
	private Context mContext;
	/**
	 * Maps the TRANSFER, BIRDING and ONE_KEY_NOTIFICATION keys to the sample ids returned by
	 * SoundPool.load.
	 */
	private HashMap<Integer, Integer> soundsID;
	private SharedPreferencesHelper helper;

	/**
	 * Both flags are read again from preferences for each message, so a settings change takes
	 * effect on the next notification.
	 */
	private boolean sounds_flag;
	private boolean shake_flag;
	/**
	 * Holds the meid of the latest message. cancel(long) compares against it.
	 */
	private volatile long sosid;
	/**
	 * Holds the emergency from the latest lookup. It is left unchanged for the two transfer
	 * message types, so in that case it still holds the value from an earlier message.
	 */
	private Emergency emergency;
	/**
	 * Serves as the small icon, the notification id and the PendingIntent request code.
	 */
	private static int MOOD_NOTIFICATIONS = R.mipmap.ic_launcher;
	private static String NOTFICATIONFLAG = "com.galsadex.emergency.notfication";
	/**
	 * When this is 1, the emergency's remind setting silences the sound; the notification is still
	 * posted.
	 */
	private volatile int isDisturb;

	private static final int TRANSFER = 0x0001;
	private static final int BIRDING = 0x0002;
	private static final int ONE_KEY_NOTIFICATION = 0x0003;
	// 设置震动规则[延迟0s,振动1s,停止1s,振动1s]
	long[] vibrates = new long[] { 0, 1000, 1000, 1000 };

	@SuppressWarnings("deprecation")
	public NotficationsHelper(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 注册接收广播
		NotficationReceiver receiver = new NotficationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTFICATIONFLAG);
		MyApplication.getInstance().registerLocalReceiver(receiver, filter);
		helper = SharedPreferencesHelper.getInstance();
		soundsID = new HashMap<>();
		// API 21 and later use SoundPool.Builder with audio attributes; older devices use the
		// deprecated constructor. Both allow 3 streams on the notification stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			// 传入音频数量
			builder.setMaxStreams(3);
			// AudioAttributes是一个封装音频各种属性的方法
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			// 设置音频流的合适的属性
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
			// 加载一个AudioAttributes
			builder.setAudioAttributes(attrBuilder.build());
			mSoundPools = builder.build();
		} else {
			// 第一个参数是可以支持的声音数量，第二个是声音类型，第三个是声音品质
			mSoundPools = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 5);
		}

		// SoundPool loads asynchronously. The keys are the TRANSFER, BIRDING and
		// ONE_KEY_NOTIFICATION constants that addNotification plays.
		soundsID.put(TRANSFER, mSoundPools.load(mContext, R.raw.transfer, 1));
		soundsID.put(BIRDING, mSoundPools.load(mContext, R.raw.birdring, 1));
		soundsID.put(ONE_KEY_NOTIFICATION, mSoundPools.load(mContext,
				R.raw.onekeynotification, 1));
	}

	/**
	 * Chooses the tap target code: 2 for a start or cancel transfer message, 1 when a stored
	 * emergency exists and the message is not END_EMERGENCY, and 0 otherwise. It also sets
	 * isDisturb from the emergency's remind value, or to 0.
	 */
	private PendingIntent makeDefaultIntent(SosMsg sosMsg) {
		Intent intent = new Intent(NOTFICATIONFLAG);
		int isexist = 1;
		if (SosMsgType.START_TRANSFER_FOR_RECEIVER != sosMsg.getType() && SosMsgType.CANCEL_TRANSFER_FOR_RECEIVER != sosMsg.getType()) {// 判断endemergency的类型
			emergency = EmergencyManager.queryEmergency(sosMsg
					.getMeid());
			if (emergency != null && sosMsg.getType() != SosMsgType.END_EMERGENCY) {// 已存在、非转发的 权在点击进入聊天页面
				intent.putExtra("emergency", emergency);
				isexist = 1;
				isDisturb = emergency.getRemind();
			} else {
				isexist = 0;
				isDisturb = 0;
			}
			ViseLog.e("isDisturb:" + isDisturb + " sosMsg:" + sosMsg.getMsgid());
		} else {
			isDisturb = 0;
			isexist = 2;
		}
		PendingIntent pendingIntent = null;
		try {
			// The key "isexsit" must match the one read in onReceive.
			intent.putExtra("isexsit", isexist);
			// Every pending intent here has the same action and request code, so
			// FLAG_UPDATE_CURRENT replaces the extras of the existing one. A tap therefore
			// delivers the newest message's extras.
			pendingIntent = PendingIntent.getBroadcast(mContext,
					MOOD_NOTIFICATIONS, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pendingIntent;
	}

	@SuppressWarnings("deprecation")
	public void addNotification(SosMsg sosMsg) {
		sosid = sosMsg.getMeid();
		// This must run before the isDisturb and emergency checks below, because makeDefaultIntent
		// fills those fields.
		Notification notification = makeDefault(sosMsg);
		AudioManager audioManager = MyApplication.getInstance()
				.getAudioManager();
		// Audio mode and speakerphone are changed on every call, even when no sound plays
		// afterwards.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		if (notification != null) {
			mNotificationManager.notify(MOOD_NOTIFICATIONS, notification);
		}

		sounds_flag = helper.getStatusVoice();
		if (isDisturb != 1) {
			if (sounds_flag) {
				if (sosMsg.getType() == SosMsgType.START_TRANSFER_FOR_RECEIVER) {// 转发
					// The play arguments are left and right volume 1, priority 0, loop 0 (play
					// once) and rate 1.
					mSoundPools.play(soundsID.get(TRANSFER), 1, 1, 0, 0, 1);
				} else if (sosMsg.getType() == SosMsgType.START_ONE_KEY_NOTICE) {// 一键协作
					String hospitalId = SharedPreferencesHelper.getInstance()
							.getHospitalId();
					// A one-key notice rings only when there is no emergency, no stored hospital
					// id, or the operator id equals that id. For example, hospital id "12" with
					// operatorID 7 compares "7" with "12" and returns silently.
					if (emergency != null) {
						int operatorID = emergency.getOperatorID();
						if (!TextUtils.isEmpty(hospitalId)
								&& !String.valueOf(operatorID).equals(
										hospitalId)) {
							return;
						}
					}

					mSoundPools.play(soundsID.get(ONE_KEY_NOTIFICATION), 1, 1, 0,
							0, 1);
				} else if (sosMsg.getType() != 123) {
					// helper.getDocid() must hold a number here; otherwise Integer.parseInt
					// throws.
					if (sosMsg.getType() == SosMsgType.CREATE_EMERGENCY
							&& sosMsg.getDocid() == Integer.parseInt(helper
									.getDocid())) {// 系统通知来自自己,不做响铃
						return;
					}
					mSoundPools.play(soundsID.get(BIRDING), 1, 1, 0, 0, 1);
				}
			}
		}
	}

	/**
	 * Builds the notification with a tap intent, a green LED blinking 1 s on and 1 s off, and the
	 * 0/1000/1000/1000 ms vibration pattern only when vibration is enabled in preferences.
	 */
	private Notification makeDefault(SosMsg sosMsg) {
		PendingIntent pendingIntent = makeDefaultIntent(sosMsg);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext).setTicker("新的急救消息").setSmallIcon(MOOD_NOTIFICATIONS)
				.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pendingIntent).setContentTitle("新的急救消息")
				.setContentText("新的急救消息,请及时查看!").build();
		Notification notification = builder.getNotification();
		sounds_flag = helper.getStatusVoice();
		shake_flag = helper.getStatusShake();
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 1000;
		notification.ledOffMS = 1000;
		// Assignment, not a bitwise OR, so FLAG_SHOW_LIGHTS is the only flag set. The receiver
		// cancels the notification itself when it is tapped.
		notification.flags = Notification.FLAG_SHOW_LIGHTS;
		if (shake_flag) {
			notification.vibrate = vibrates;
		} else {
			notification.vibrate = null;
		}
		return notification;
	}

	/**
	 * Removes every notification this app has posted, not only the SOS one.
	 */
	public void cancel() {
		mNotificationManager.cancelAll();
	}

	/**
	 * Cancels only when the id matches the latest message. For example, with sosid 42, cancel(41)
	 * does nothing.
	 */
	public void cancel(long id) {
		if (this.sosid == id) {
			mNotificationManager.cancel(MOOD_NOTIFICATIONS);
		}
	}

	/**
	 * Removes the notification before routing, whatever the action. It reuses the incoming intent,
	 * so its extras travel to the started activity. A missing code defaults to 1, the chat screen.
	 */
	class NotficationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			mNotificationManager.cancel(MOOD_NOTIFICATIONS);
			if (NOTFICATIONFLAG.equals(action)) {
				int isexist = intent.getIntExtra("isexsit", 1);
				if (isexist == 0) {// 未存在当前Emergency
					intent.setClass(context, EmergencyListActivity.class);
					intent.setAction("com.galsadex.emergency.activity.EmergencyListActivity");
					// NEW_TASK is required to start an activity from a receiver's context, which
					// is not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else if (isexist == 1) {// 已存在当前Emergency
					intent.setClass(context, AidChatActivity.class);
					intent.setAction("com.galsadex.emergency.activity.chat.AidChatActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Overwrites the emergency extra carried in the intent with the helper's
					// latest lookup.
					intent.putExtra("emergency", emergency);
					context.startActivity(intent);
					AppManager.getInstance().removeAllExceptMainAnd(
							AidChatActivity.class);
				} else if (isexist == 2) {
					intent.setClass(context, NoticeActivity.class);
					intent.setAction("com.galsadex.emergency.activity.NoticeActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					AppManager.getInstance().removeAllExceptMainAnd(
							NoticeActivity.class);
				}
			}

		}
	}
}

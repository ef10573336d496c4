/*
 * Stand-in for the video call media engine: the machines this runs on have no camera, microphone
 * path or video renderer, so no audio or video is sent or received. The floating window only names
 * the channel (the emergency meid) and the doctors in the call, and hangs up on tap.
 */
package com.galsadex.mworkstation.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.entity.OurDoctor;
import com.galsadex.mworkstation.entity.chat.VideoMsg;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.ToastHint;

import java.util.ArrayList;

/**
 * 视频通话服务：悬浮窗显示通话中的频道与医生；通话期间MyApplication.WINDOWFLOOD为true
 */
public class VoipFloatService extends Service implements TCPCommunicationService.PushDataRingListener {
    /**
     * Hands same-process callers this instance through LocalBinder.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Server replies are re-posted here, so the checks, toasts and hang-up below run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WindowManager mWindowManager;
    private View mFloatView;
    /**
     * Non-null only between startServerViewAndVideo and stopServer; receiverPushRingData uses it
     * to ignore replies outside a call.
     */
    private String mChannelName;
    private ArrayList<OurDoctor> mGroup;

    public class LocalBinder extends Binder {
        public VoipFloatService getService() {
            return VoipFloatService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Runs the same teardown as a hang-up, so the overlay and global flags do not outlive the
        // service.
        stopServer();
        super.onDestroy();
    }

    /**
     * 加入频道channel（急救meid）并显示悬浮窗
     */
    public void startServerViewAndVideo(ArrayList<OurDoctor> group, String channel) {
        // Any earlier overlay is removed first, so a second start replaces the window instead of
        // stacking a new one.
        removeFloatView();
        mGroup = group;
        mChannelName = channel;
        MyApplication.WINDOWFLOOD = true;
        MyApplication.getInstance().setCurrentChannelName(channel);
        // Without a TCP service the call still starts, but server replies are not received.
        if (MyApplication.getInstance().getTcpService() != null) {
            MyApplication.getInstance().getTcpService().registerPushRingDataListener(this);
        }
        showFloatView();
    }

    /**
     * 挂断：离开频道，关闭悬浮窗
     */
    public void stopServer() {
        removeFloatView();
        // Unregisters only if a call was started, matching the registration made at start.
        if (mChannelName != null && MyApplication.getInstance().getTcpService() != null) {
            MyApplication.getInstance().getTcpService().unregisterPushRingDataListener(this);
        }
        mChannelName = null;
        mGroup = null;
        MyApplication.WINDOWFLOOD = false;
        MyApplication.getInstance().setCurrentChannelName(null);
    }

    /**
     * 通话中的频道（急救meid），没有通话时为null
     */
    public String getChannelName() {
        return mChannelName;
    }

    /**
     * 通话中收到的服务器应答：拒绝、通话已存在、人数超限、通话结束
     */
    @Override
    public void receiverPushRingData(final VideoMsg videoMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task because a hang-up can happen between the reply
                // arriving and the task running.
                if (mChannelName == null || videoMsg == null) {
                    return;
                }
                // A type 2 reply for this channel is shown as a refusal by one doctor, and the
                // call continues; refusals for other channels are ignored.
                if (videoMsg.getType() == 2 && mChannelName.equals(videoMsg.getChannel())) {
                    ToastHint.getInstance().showHint(videoMsg.getDocname() + "拒绝了视频通话");
                } else if (videoMsg.getErrorCode() == 11 || videoMsg.getErrorCode() == 12 || videoMsg.getErrorCode() == 14) {
                    ToastHint.getInstance().showHint(videoMsg.getErrMsg());
                    MyApplication.getInstance().stopVoipServer();
                }
            }
        });
    }

    private void showFloatView() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mFloatView = LayoutInflater.from(this).inflate(R.layout.layout_voip_float, null);
        ((TextView) mFloatView.findViewById(R.id.tv_voip_channel)).setText(getString(R.string.voip_channel, mChannelName));
        // Example: doctors A and B give the text A、B; a null group leaves the text empty.
        StringBuilder names = new StringBuilder();
        if (mGroup != null) {
            for (OurDoctor doctor : mGroup) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(doctor.getDocname());
            }
        }
        ((TextView) mFloatView.findViewById(R.id.tv_voip_doctors)).setText(names);
        mFloatView.findViewById(R.id.iv_voip_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap ends the call through MyApplication.stopVoipServer, the same path that
                // server errors take.
                MyApplication.getInstance().stopVoipServer();
            }
        });
        // TYPE_APPLICATION_OVERLAY is used from API 26 on, where TYPE_PHONE can no longer be used
        // for overlays. FLAG_NOT_FOCUSABLE leaves key input to the window underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the top-right corner and moved down by the dp_50 dimension.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.y = getResources().getDimensionPixelSize(R.dimen.dp_50);
        try {
            mWindowManager.addView(mFloatView, lp);
        } catch (RuntimeException e) {
            // 没有悬浮窗权限时窗口加不上，通话照常进行
            mFloatView = null;
            ToastHint.getInstance().showHint("请允许显示悬浮窗");
        }
    }

    private void removeFloatView() {
        if (mFloatView != null) {
            // Only a view that was actually added reaches here, so removeView is never called for
            // a missing window.
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }
}

/*
 * Shows pending one-key notifications as a list in a full-brightness, dialog-sized window. The
 * window wakes the screen, lifts the keyguard and loops an alert sound until the screen is
 * destroyed. Alerts arrive as Parcelable lists in the starting intent (initData) and in later
 * intents (onNewIntent); a later intent can also remove an entry by its meId or mark entries as
 * dealt. Tapping a row's child view sends a deal message through DataSender. The answer comes back
 * through the registered SendDataListener and goes to the handler, which removes that row and then
 * opens the aid chat or goes back. goBack finishes the screen once the shared list is empty.
 */
package com.galsadex.mworkstation.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;

import com.galsadex.mworkstation.AppManager;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.AlertMessaeAdapter;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.entity.AlertMessaeEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgCreator;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.tcp.DataSendHelper;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.CommonUtil;
import com.galsadex.mworkstation.utils.DisplayUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.vise.utils.assist.Network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlertMessaeActivity extends BaseActivity  implements DataSendHelper.SendDataListener {
    /**
     * Message codes for the handler: sendDataResult posts SUCCESS or FAILURE, and handleMessage
     * branches on them.
     */
    private final int DEAL_WITH_ONE_KEY_NOTIFICATION_SUCCESS = 1;
    private final int DEAL_WITH_ONE_KEY_NOTIFICATION_FAILURE = 2;
    /**
     * Server error code that sendDataResult counts as success alongside 0, so an alert already
     * handled elsewhere is still removed here.
     */
    private final int THE_NOTIFICATION_HAS_BEEN_PROCESSED = 176;
    private final String TAG = AlertMessaeActivity.class.getSimpleName();
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private AlertMessaeAdapter mAlertMessaeAdapter;
    /**
     * Backing list shared with the adapter. New entries go in at index 0, so the latest one added
     * is shown first, and goBack finishes the screen when the list is empty.
     */
    private List<AlertMessaeEntity> mList = new ArrayList<AlertMessaeEntity>();
    private SoundPool mSoundPools;
    /**
     * Id returned by SoundPool.load for the alert sound; the load-complete listener plays this id.
     */
    int soundId;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kl;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_alert_message;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If CallRingActivity is on top, the alert screen finishes at once and none of the setup
        // below runs.
        String topActivityName = AppManager.getInstance().getTopActivity().getClass().getSimpleName();
        if(topActivityName.equals("CallRingActivity")){
            finish();
        }else{
            // Leaves a 32dp horizontal and a 60dp vertical margin, centred; onConfigurationChanged
            // reapplies this style or a landscape style on tablets.
            initStyle(32, 60, Gravity.CENTER);
            initData();
            initVoice();
            initRecyclerView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /**
         *1表示竖屏2表示横屏
         */
        if (newConfig.orientation==2){
            initTopPadding(true);
        }  else if (newConfig.orientation==1){
            initTopPadding(false);
        }
    }
    /**
     * Only tablets change shape on rotation: landscape uses a wide, short window at the bottom,
     * and portrait returns to the onCreate style. Phones keep the window they started with.
     */
    private void initTopPadding(boolean isLandscape) {
        if(CommonUtil.isPad(context)){
            if(isLandscape){
                initStyle(120, 32, Gravity.BOTTOM);
            }else{
                initStyle(32, 60, Gravity.CENTER);
            }

        }

    }
    /**
     * The dp margins are converted and subtracted from the screen size in pixels. For example, on
     * a 1080px-wide screen where 32dp converts to 96px, the window is 984px wide. Every call also
     * forces full brightness.
     */
    private void initStyle(float width,float height,int gravity) {

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = DisplayUtil.getScreenHeight(context) - DisplayUtil.dip2px(context, height);
        attributes.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, width);
        attributes.gravity = gravity;
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;

        getWindow().setAttributes(attributes);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG,"onNewIntent -- intent: "+intent);
        // Each new intent wakes the screen and lifts the keyguard again.
        wakeUpAndUnlock(context);
        Bundle bundle = intent.getExtras();
        if(bundle!=null) {
            // A value of -1 means no removal id was sent, so the bundle is read as an alert list
            // instead.
            long removeMeid = bundle.getLong("RemoveMeid",-1);
            if(-1!=removeMeid){
                Iterator<AlertMessaeEntity> iterator = mList.iterator();
                while (iterator.hasNext()){
                    AlertMessaeEntity next = iterator.next();
                    if(next.getMeId()==removeMeid){
                        iterator.remove();
                        mAlertMessaeAdapter.notifyDataSetChanged();
                    }
                }
                // Finishes the screen only if the removal left no alerts.
                goBack();
            }else {
                ArrayList<AlertMessaeEntity> mAlertMessaeEntityList = bundle.getParcelableArrayList("AlertMessageList");
                boolean isDeal = bundle.getBoolean("IsDeal", false);
                if (mAlertMessaeEntityList != null && mAlertMessaeEntityList.size() > 0) {
                    for (AlertMessaeEntity mAlertMessaeEntity : mAlertMessaeEntityList) {
                        // An alert not yet dealt replaces every shown entry with the same meId
                        // that is not equal to it, and goes to the top. An equal entry already
                        // shown is left where it is.
                        if (mAlertMessaeEntity != null && !isDeal) {
                            if (!mList.contains(mAlertMessaeEntity)) {
                                for (Iterator<AlertMessaeEntity> iterator = mList.iterator(); iterator.hasNext(); ) {
                                    AlertMessaeEntity next = iterator.next();
                                    if (next.getMeId().equals(mAlertMessaeEntity.getMeId())) {
                                        iterator.remove();
                                    }
                                }
                                mList.add(0, mAlertMessaeEntity);
                                mAlertMessaeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // IsDeal marks the list as handled: each entry is removed, its message
                            // is shown as a toast, and goBack runs after each one.
                            if (mAlertMessaeEntity != null) {
                                mList.remove(mAlertMessaeEntity);
                                mAlertMessaeAdapter.notifyDataSetChanged();
                                ToastHint.getInstance().showHint(mAlertMessaeEntity.getMessage());
                                goBack();
                            }
                        }
                    }
                } else {
                    // An empty or absent list finishes the screen only when nothing is shown.
                    goBack();
                }
            }
        }
    }
    private void initData() {
        Log.e(TAG,"initData -- : ");
        DataSendHelper.getInstance().registerSendDataListener(this);
        wakeUpAndUnlock(context);
        // mList is cleared here, so the removal branch below finds nothing to remove and goBack
        // then finishes the screen.
        mList.clear();
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            long removeMeid = extras.getLong("RemoveMeid",-1);
            if(-1!=removeMeid){
                Iterator<AlertMessaeEntity> iterator = mList.iterator();
                while (iterator.hasNext()){
                    AlertMessaeEntity next = iterator.next();
                    if(next.getMeId()==removeMeid){
                        iterator.remove();
                        mAlertMessaeAdapter.notifyDataSetChanged();
                    }
                }
                goBack();
            }else {
                ArrayList<AlertMessaeEntity> mAlertMessaeEntityList = extras.getParcelableArrayList("AlertMessageList");
                boolean isDeal = extras.getBoolean("IsDeal", false);
                if (mAlertMessaeEntityList != null && mAlertMessaeEntityList.size() > 0) {
                    for (AlertMessaeEntity mAlertMessaeEntity : mAlertMessaeEntityList) {
                        if (mAlertMessaeEntity != null && !isDeal) {
                            // Inserting each entry at index 0 reverses the incoming order: a
                            // bundle list [X, Y] becomes [Y, X].
                            mList.add(0, mAlertMessaeEntity);
                        } else {
                            // goBack finishes only while nothing has been added yet; a dealt or
                            // null entry after live ones leaves the screen open.
                            goBack();
                        }
                    }
                } else {
                    goBack();
                }
            }
        }

    }
    private void initRecyclerView() {
        Log.e(TAG,"initRecyclerView -- : ");
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        // The adapter is given mList itself, so later edits to mList appear after a notify call.
        mAlertMessaeAdapter = new AlertMessaeAdapter(mList);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAlertMessaeAdapter);
        mAlertMessaeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<AlertMessaeEntity>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<AlertMessaeEntity, ? extends BaseViewHolder> adapter, View view, int position) {
                // Without a connection, nothing is sent and no dialog is shown.
                if (!Network.isConnected(context)) {
                    ToastHint.getInstance().showHint("网络无法连接,请检查网络后重试");
                    return;
                }
                // deletePosition is set only after the send. The result is handled on the
                // main-thread Handler after this listener returns, so the handler still sees the
                // click, and it finds the clicked entry again by deleteEntity.
                deletePosition = -1;
                // The progress dialog stays up until the handler hides it on a success or failure
                // result.
                showDialog("正在处理中...");
                // The stored docid string must parse as an int, or parseInt throws.
                int docId = Integer.parseInt(SharedPreferencesHelper.getInstance().getDocid());
                // Kept for the handler, which passes it to jumpAidChat after a success.
                emergencyId = mList.get(position).getMeId();
                String note = SharedPreferencesHelper.getInstance().getNickname()+"已处理一次"+mList.get(position).getTypeNameSub()+"通知";
                SosMsg sosMsg = SosMsgCreator.getInstance().createDealOneKeyNoticeMsg(emergencyId, docId, String.valueOf(mList.get(position).getNoteId()),
                        note);
                DataSender.getInstance().sendDealOneKeyNoticeMsg(sosMsg);
                deletePosition = position;
                deleteEntity = mList.get(position);
            }
        });
    }
    private void initVoice() {
        Log.e(TAG,"initVoice -- : ");
        //5.0以上新的播放代码
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频的数量
            builder.setMaxStreams(2);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // STREAM_SYSTEM is used here and in the older constructor below, so both paths play on
            // the system stream.
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPools = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             * 第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认
             */
            mSoundPools = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        }
        //加载一个资源文件，返回ID，在使用播放的时候，调用该ID来播放。
        soundId = mSoundPools.load(context, R.raw.onekeynotification, 1);
        //使用时需要注意加载需要时间，否则加载还没完成的话，SoundPool是无法播放的。
        mSoundPools.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (mSoundPools != null) {
                    // A loop value of -1 repeats the sound until the pool is released in
                    // onDestroy; both volumes are 1, priority is 0 and the rate is normal (1).
                    mSoundPools.play(soundId, 1, 1,
                            0, -1, 1);
                }
            }
        });

    }
    @Override
    public void sendDataResult(SosMsgList sosMsgList) {
        Log.e("sendDataResult","sendDataResult--------------???");
        // Only a null result or an error code other than 0 and 176 counts as a failure.
        if (sosMsgList == null|| (sosMsgList.getErrorCode()!=0 && sosMsgList.getErrorCode()!=THE_NOTIFICATION_HAS_BEEN_PROCESSED)) {
            // Shows the server message when there is one, or a fixed failure text for a null
            // result.
            ToastHint.getInstance().showHint(sosMsgList!=null?sosMsgList.getErrorMsg():"通知处理失败");
            // List and dialog changes are left to the handler, so they run on the thread that
            // created it.
            handler.obtainMessage(DEAL_WITH_ONE_KEY_NOTIFICATION_FAILURE,sosMsgList).sendToTarget();
            return;
        }
        Log.e("sendDataResult",sosMsgList.toString());
        handler.obtainMessage(DEAL_WITH_ONE_KEY_NOTIFICATION_SUCCESS,sosMsgList).sendToTarget();

    }

    /**
     * Clicked row index, or -1 when no deal request from this screen is waiting; the handler
     * removes a row only when this is not -1.
     */
    private int deletePosition = -1;
    // A removal intent may move or drop rows before the answer is handled.
    private AlertMessaeEntity deleteEntity;
    /**
     * meId of the last clicked alert, used to look up the emergency for the aid chat.
     */
    private Long emergencyId;
    /**
     * Built with the no-argument constructor, so messages are handled on the thread that
     * constructed the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_WITH_ONE_KEY_NOTIFICATION_SUCCESS:
                    SosMsgList sosMsgList = (SosMsgList) msg.obj;
                    if(deletePosition != -1&&mList.size()>0) {
                        // Looks the entry up again through deleteEntity, because intents handled
                        // in between may have shifted it; -1 means it is already gone.
                        deletePosition = mList.indexOf(deleteEntity);
                        if (deletePosition != -1) {
                            mList.remove(deletePosition);
                            mAlertMessaeAdapter.notifyItemRemoved(deletePosition);
                        }
                        deletePosition = -1;
                        ToastHint.getInstance().showHint(sosMsgList.getErrorMsg());
                        /**
                         * 添加进急救聊天跳转
                         */
                        if(!jumpAidChat(emergencyId)){
                            hideDialog();
                            goBack();
                        }else{
                            hideDialog();
                            AppManager.getInstance().removeAllExceptMainAnd(AidChatActivity.class);
                        }
                    } else if(mList.size()<=0){
                        goBack();
                    }
                    break;
                case DEAL_WITH_ONE_KEY_NOTIFICATION_FAILURE:
                    hideDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the screen only once every alert is handled.
        boolean isFinish = goBack();
        if(isFinish)
            super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not just back, is consumed while alerts remain, because keyCode is never
        // checked.
        boolean isFinish = goBack();
        if(isFinish)
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * Returns true when it finished the screen; callers use this to decide whether to pass the key
     * event on.
     */
    private boolean goBack() {
        if(mList.size()<=0&&context!=null) {
            finish();
            return true;
        }
        return false;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("AlertMessaeActivity","onSaveInstanceState");
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("AlertMessaeActivity","onRestoreInstanceState");
    }
    public void wakeUpAndUnlock(Context context){
        Log.e(TAG,"wakeUpAndUnlock -- : ");
        KeyguardManager km= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // One lock for the screen's life, so onDestroy re-enables what every call disabled.
        if (kl == null) {
            kl = km.newKeyguardLock("unLock");
        }
        //解锁
        kl.disableKeyguard();
        // release the lock taken by an earlier call before replacing it
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and SCREEN_BRIGHT
        // keeps it at full brightness.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        // Acquired without a timeout, so it is held until the next call or onDestroy releases it.
        wl.acquire();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what wakeUpAndUnlock and initVoice set up (the wake lock, the disabled keyguard
        // and the looping sound), then stops receiving send results.
        if (wl != null) {
            wl.release();
        }
        if (kl != null) {
            kl.reenableKeyguard();
        }
        if(mSoundPools!=null) {
            mSoundPools.release();
            mSoundPools=null;
        }
        if(context!=null) {
            DataSendHelper.getInstance().unregisterSendDataListener(this);
        }

    }
    @Override
    protected void onResume() {
        Log.e(TAG,"onResume -- : ");
        super.onResume();
        // Turn-screen-on is set only while the screen is resumed; onPause clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        String topActivityName = AppManager.getInstance().getTopActivity().getClass().getSimpleName();
        // Same check as in onCreate, so on every resume the alert screen finishes if
        // CallRingActivity is on top.
        if(topActivityName.equals("CallRingActivity")){
            finish();
        }
    }
    @Override
    protected void onStart() {
        Log.e(TAG,"onStart -- : ");
        super.onStart();
    }
    @Override
    protected void onPause() {
        Log.e(TAG,"onPause -- : ");
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        Log.e(TAG,"onStop -- : ");
        super.onStop();
    }

    /**
     * 处理急救
     */
    public boolean jumpAidChat(Long meid){
        Log.e(TAG,"jumpAidChat -- : ");
        // Reads the emergency by meId; a null result makes the caller go back instead of opening
        // the chat.
        Emergency emergency = EmergencyManager.queryEmergency(meid);
        if(emergency==null){
            return false;
        }
        Intent intent = new Intent();
        intent.setClass(context, AidChatActivity.class);
        intent.putExtra("emergency",emergency);
        startActivity(intent);
        return true;
    }
}

/*
 * Runs the chat screen for one emergency. It shows stored messages first, then replaces the
 * confirmed ones with the server's list, and adds older pages when the list is pulled down. It
 * appends pushed messages and sends text, hold-to-talk voice and bottom-panel recordings. Each
 * send receipt is matched back to a pending row. Everything runs through mMsgList, which backs
 * mAdapter: status 0 means pending, 1 means confirmed by the server and -1 means failed. The push
 * and send listeners registered in onCreate are removed in onDestroy. Both kinds of recording
 * share the single record server held by MyApplication.
 */
package com.galsadex.mworkstation.activity.chat;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.BaseActivity;
import com.galsadex.mworkstation.activity.SelectVideoDoctorActivity;
import com.galsadex.mworkstation.activity.adapter.AidChatAdapter;
import com.galsadex.mworkstation.activity.adapter.AidChatMoreFunctionAdapter;
import com.galsadex.mworkstation.activity.web.WebUtil;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.database.manager.SosMsgManager;
import com.galsadex.mworkstation.entity.ChatBottomItem;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgCreator;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.galsadex.mworkstation.record.AudioServer;
import com.galsadex.mworkstation.tcp.DataSendHelper;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.FileUpload;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.AidChatMenuPopupWindow;
import com.galsadex.mworkstation.widget.MDialog;
import com.galsadex.mworkstation.widget.TitleLayout;
import com.galsadex.mworkstation.zxing.activity.CaptureActivity;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * 急救群聊：历史消息（本地库和服务器）、推送、文字/语音/录音消息、底部功能、消息菜单、发起视频通话。
 */
@RuntimePermissions
public class AidChatActivity extends BaseActivity implements TCPCommunicationService.PushDataListener,
        DataSendHelper.SendDataListener, AidChatMenuPopupWindow.OnChatMenuItemClickedListener {
    /**
     * Positions in the bottom grid; they must match the order in which onCreate adds the two
     * ChatBottomItems, because click positions are compared against these values.
     */
    private static final int BOTTOM_VIDEO = 0;
    private static final int BOTTOM_RECORD = 1;
    /**
     * 发出后还没有回执的消息
     */
    private static final int STATUS_SENDING = 0;

    /**
     * These views are used right after super.onCreate, so they must already be bound by then.
     */
    TitleLayout mTitleLayout;
    SwipeRefreshLayout mRefreshLayout;
    RecyclerView mAidChat;
    ImageView mAdd;
    TextView mSendTv;
    KPSwitchPanelLinearLayout mPanelLayout;
    LinearLayout mChatInputLayout;
    EditText mEdit;
    RecyclerView mBottomFunction;
    ImageView mVoice;
    TextView mRecord;
    TextView mReviewCaseTv;
    TextView mMonitorDataTv;
    LinearLayout isVisibilityLayout;

    private Emergency mEmergency;
    private long mMeid;
    /**
     * The only list behind mAdapter; it is changed on the main thread and each change is followed
     * by a notify call so the RecyclerView stays consistent.
     */
    private List<SosMsg> mMsgList = new ArrayList<>();
    private AidChatAdapter mAdapter;
    private List<ChatBottomItem> mBottomItems = new ArrayList<>();
    private AidChatMoreFunctionAdapter mMoreFunctionAdapter;
    /**
     * Shared with each popup window so the menu can offer the current speaker and auto-play
     * choices; playVoice and receiverPushData read it.
     */
    private VoiceMode mVoiceMode = new VoiceMode();
    private AidChatMenuPopupWindow mMenuPopupWindow;
    /**
     * The message that was long-pressed; onChatMenuItemClicked acts on it, not on the clicked
     * position.
     */
    private SosMsg mMenuMsg;
    /**
     * Holds at most one player; playVoice releases the previous one before creating another, and
     * onDestroy releases the last.
     */
    private MediaPlayer mMediaPlayer;

    // 按住说话
    private boolean mIsVoiceInput = false;
    /**
     * True only between a successful ACTION_DOWN start and stopVoice; onPause stops without
     * sending if it is still set.
     */
    private boolean mIsVoiceRecording = false;
    private String mVoiceFileName;
    /**
     * Start time for hold-to-talk; stopVoice turns the elapsed time into whole seconds.
     */
    private long mVoiceStartTime;
    // 底部“录音”
    private String mRecordFileName;
    /**
     * mRecordFileName being non-null marks a bottom recording started on this page;
     * isRecordingHere needs it, and updateRecordItem clears it once the recorder has stopped.
     */
    private long mRecordStartTime;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_aid_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry an Emergency under "emergency"; if there are no extras at all,
        // this line throws.
        mEmergency = (Emergency) getIntent().getExtras().get("emergency");
        // Used as the meid request parameter, to filter pushes and receipts, and to compare
        // against the application's recording emergency.
        mMeid = mEmergency.getID();
        mTitleLayout.setTitle(mEmergency.getAccountName());
        mTitleLayout.setOnRightImgCLickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebUtil.startTimeNode(AidChatActivity.this, mEmergency, WebUtil.FromPage.MAIN);
            }
        });

        mAdapter = new AidChatAdapter(mMsgList);
        mAidChat.setLayoutManager(new LinearLayoutManager(this));
        mAidChat.setAdapter(mAdapter);
        // The position indexes mMsgList directly; playVoice ignores messages that have no voice
        // URL.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<SosMsg>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<SosMsg, ? extends BaseViewHolder> adapter, View view, int position) {
                // 点击语音消息播放
                playVoice(mMsgList.get(position));
            }
        });
        // A new popup is built for each long press, with this activity as its item listener.
        mAdapter.setOnItemLongClickListener(new AidChatAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                mMenuMsg = mMsgList.get(position);
                mMenuPopupWindow = new AidChatMenuPopupWindow(AidChatActivity.this, mMenuMsg, AidChatActivity.this, mVoiceMode);
                mMenuPopupWindow.show(view);
            }
        });
        // The spinner is turned off inside loadOlderMsg's callbacks, whether they succeed or fail.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOlderMsg();
            }
        });

        // The add order fixes the positions BOTTOM_VIDEO = 0 and BOTTOM_RECORD = 1.
        mBottomItems.add(new ChatBottomItem(getString(R.string.chat_function_video), R.mipmap.ic_chat_video));
        mBottomItems.add(new ChatBottomItem(getString(R.string.chat_function_record), R.mipmap.ic_chat_record));
        mMoreFunctionAdapter = new AidChatMoreFunctionAdapter(mBottomItems);
        mBottomFunction.setLayoutManager(new GridLayoutManager(this, 4));
        mBottomFunction.setAdapter(mMoreFunctionAdapter);
        mMoreFunctionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<ChatBottomItem>() {
            @Override
            public void onItemClick(BaseQuickAdapter<ChatBottomItem, ? extends BaseViewHolder> adapter, View view, int position) {
                if (position == BOTTOM_VIDEO) {
                    // The dispatcher checks camera and storage permissions first and calls
                    // startVideo only when they are granted.
                    AidChatActivityPermissionsDispatcher.startVideoWithCheck(AidChatActivity.this);
                } else if (position == BOTTOM_RECORD) {
                    // 本急救正在录音时再点为结束录音
                    AidChatActivityPermissionsDispatcher.startRecordingWithCheck(AidChatActivity.this,
                            mMoreFunctionAdapter, mBottomItems, position, !isRecordingHere());
                }
            }
        });

        // Pushes arrive in receiverPushData and send results in sendDataResult; both are
        // registered before loadMsg so nothing is missed while loading.
        MyApplication.getInstance().registerPushListener(this);
        DataSendHelper.getInstance().registerSendDataListener(this);
        // Runs after the adapter is attached, because loadMsg notifies it straight away.
        loadMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 聊天页显示期间，本急救的推送不入库也不计未读
        MyApplication.aidShow = true;
        MyApplication.sosid = mMeid;
        MyApplication.getInstance().setEmergencyNotRead(mMeid, -1);
        MyApplication.getInstance().cancelNotification(mMeid);
        // 录音可能已在别处结束（推送、来电、一键通知）
        updateRecordItem();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing these lets the application handle this emergency's pushes again while the page
        // is hidden.
        MyApplication.aidShow = false;
        MyApplication.sosid = 0;
        if (mIsVoiceRecording) {
            // A hold-to-talk recording is cancelled, not sent, when the page loses focus.
            stopVoice(false);
        }
    }

    @Override
    protected void onDestroy() {
        // 离开时结束本页开始的录音并发出
        if (isRecordingHere()) {
            // Calls startRecording directly with flag false to stop and send the recording; no
            // permission check is needed to stop.
            startRecording(mMoreFunctionAdapter, mBottomItems, BOTTOM_RECORD, false);
        }
        MyApplication.getInstance().unregisterPushListener(this);
        DataSendHelper.getInstance().unregisterSendDataListener(this);
        if (mMenuPopupWindow != null) {
            mMenuPopupWindow.dismiss();
        }
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher so that a pending startVideo or startRecording call
        // either runs or reaches onDenyRecording.
        AidChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // ------------------------------------------------ 消息加载 ------------------------------------------------

    /**
     * 先显示本地库中的消息，再取服务器上最新的消息
     */
    private void loadMsg() {
        // Local rows are shown at once so the screen is not empty while the request is running.
        List<SosMsg> stored = SosMsgManager.querySosMsgByMeid(mMeid);
        if (stored != null) {
            mMsgList.addAll(stored);
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("meid", String.valueOf(mMeid));
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        MyApplication.getInstance().getRequestManager().getSosmsgList(params, "newwork_load", new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastHint.getInstance().showHint("获取消息失败");
            }

            @Override
            public void onResponse(final SosMsgList response) {
                // Returns if the screen is already closing, so a late response does not touch the
                // views.
                if (response == null || isFinishing()) {
                    return;
                }
                if (response.getErrorCode() != 0) {
                    ToastHint.getInstance().showHint(response.getErrorMsg());
                    return;
                }
                // 回调在网络线程上，列表在主线程上改
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 服务器的消息为准，尚未发出或发送失败的消息留在后面
                        List<SosMsg> unsent = new ArrayList<>();
                        // Rows whose status isn't 1 (pending 0 or failed -1) are kept; local
                        // confirmed rows are dropped and rebuilt from the response.
                        for (SosMsg msg : mMsgList) {
                            if (msg.getStatus() != 1) {
                                unsent.add(msg);
                            }
                        }
                        mMsgList.clear();
                        // Example: local [A(1), B(1), C(0)] with a server reply [A, B, D] becomes
                        // [A, B, D, C]. If nothing exists on the server, only C remains.
                        if (response.exist()) {
                            for (SosMsg msg : response.getMsglst()) {
                                // Marked as confirmed before saving, so stored rows load back as
                                // status 1 next time.
                                msg.setStatus(1);
                                SosMsgManager.insertSosMsg(msg);
                                // The list was just cleared, so a withdraw message can only remove
                                // a message added earlier in this same batch.
                                removeWithdrawn(msg);
                                mMsgList.add(msg);
                            }
                        }
                        mMsgList.addAll(unsent);
                        mAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                });
            }
        });
    }

    /**
     * 下拉加载更早的消息
     */
    private void loadOlderMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("meid", String.valueOf(mMeid));
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        // The first status-1 row is the oldest confirmed message, and its msgid is the paging
        // anchor. If no row is confirmed, no msgid is sent.
        for (SosMsg msg : mMsgList) {
            if (msg.getStatus() == 1) {
                params.put("msgid", String.valueOf(msg.getMsgid()));
                break;
            }
        }
        MyApplication.getInstance().getRequestManager().getSosmsgList(params, null, new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        ToastHint.getInstance().showHint("获取消息失败");
                    }
                });
            }

            @Override
            public void onResponse(final SosMsgList response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns if the views are already gone, which happens when the screen was
                        // destroyed before the reply arrived.
                        if (mRefreshLayout == null) {
                            return;
                        }
                        mRefreshLayout.setRefreshing(false);
                        if (response != null && response.getErrorCode() == 0 && response.exist()) {
                            for (SosMsg msg : response.getMsglst()) {
                                msg.setStatus(1);
                                SosMsgManager.insertSosMsg(msg);
                            }
                            // The older page is put at the front in the order it came, with no
                            // scrolling, so the current view is not moved to the bottom.
                            mMsgList.addAll(0, response.getMsglst());
                            mAdapter.notifyDataSetChanged();
                        } else if (response != null && response.getErrorCode() != 0) {
                            ToastHint.getInstance().showHint(response.getErrorMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * 本急救的推送追加到列表（此时MyApplication不入库，这里入库）
     */
    @Override
    public void receiverPushData(SosMsgList msgList) {
        if (msgList == null || msgList.getErrorCode() != 0 || !msgList.exist()) {
            return;
        }
        // Only the first message of a push is handled.
        final SosMsg sosMsg = msgList.getMsglst().get(0);
        // The null check comes first because the comparison with mMeid unboxes getMeid(). Read
        // receipts and pushes for other emergencies are ignored.
        if (sosMsg.getType() == SosMsgType.MSG_READ_NOTIFY || sosMsg.getMeid() == null || sosMsg.getMeid() != mMeid) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                // For a withdraw push, its target row is removed first, and then the withdraw
                // message itself is still appended below.
                int withdrawn = removeWithdrawn(sosMsg);
                if (withdrawn != -1) {
                    mAdapter.notifyItemRemoved(withdrawn);
                }
                sosMsg.setStatus(1);
                SosMsgManager.insertSosMsg(sosMsg);
                mMsgList.add(sosMsg);
                mAdapter.notifyItemInserted(mMsgList.size() - 1);
                scrollToBottom();
                // Auto-play applies only to voice and record messages, and only if it is turned on
                // in mVoiceMode.
                if (mVoiceMode.isAutoPlay() && (sosMsg.getType() == SosMsgType.VOICE_MSG || sosMsg.getType() == SosMsgType.RECORD_MSG)) {
                    playVoice(sosMsg);
                }
            }
        });
    }

    /**
     * 撤回消息（109）所指的消息从列表和本地库中去掉，返回它在列表中的位置，没有时为-1
     */
    private int removeWithdrawn(SosMsg sosMsg) {
        // The target is found by comparing each msgid as a string with the content's noteid, and
        // only the first match is removed. Example: msgids [5, 7, 9] and noteid "7" remove index 1
        // and return 1.
        if (sosMsg.getType() == SosMsgType.WITHDRAW_MSG && sosMsg.getContent() != null) {
            for (int i = 0; i < mMsgList.size(); i++) {
                if (String.valueOf(mMsgList.get(i).getMsgid()).equals(sosMsg.getContent().getNoteid())) {
                    SosMsgManager.deleteSosMsg(mMsgList.remove(i));
                    return i;
                }
            }
        }
        return -1;
    }

    // ------------------------------------------------ 发送 ------------------------------------------------

    void sendTxtMsg() {
        String text = mEdit.getText().toString();
        // Text that is only whitespace is ignored, but text that passes is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        mEdit.setText("");
        sendMsg(SosMsgCreator.getInstance().createTextMsg(mMeid, text));
    }

    /**
     * Resets the status to pending, which also lets a failed message be resent. The contains check
     * reuses its existing row instead of adding a copy.
     */
    private void sendMsg(SosMsg msg) {
        msg.setStatus(STATUS_SENDING);
        if (!mMsgList.contains(msg)) {
            mMsgList.add(msg);
        }
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
        // The outcome comes back later through sendDataResult.
        DataSender.getInstance().sendSosMsg(msg);
    }

    /**
     * 发送回执：成功的换成服务器的消息，失败的标为发送失败（可重发）
     */
    @Override
    public void sendDataResult(final SosMsgList sosMsgList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                // With no message in the receipt, reply is null and the first pending row of any
                // type is matched below.
                SosMsg reply = sosMsgList.exist() ? sosMsgList.getMsglst().get(0) : null;
                if (reply != null && (reply.getMeid() == null || reply.getMeid() != mMeid)) {
                    return;
                }
                // Withdraw receipts are skipped because onChatMenuItemClicked already removed the
                // withdrawn row.
                if (reply != null && reply.getType() == SosMsgType.WITHDRAW_MSG) {
                    return;
                }
                int pos = -1;
                // Matches the oldest pending row of the same type. Example: [text(0), voice(0)]
                // with a voice receipt gives pos 1.
                for (int i = 0; i < mMsgList.size(); i++) {
                    if (mMsgList.get(i).getStatus() == STATUS_SENDING && (reply == null || reply.getType() == mMsgList.get(i).getType())) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                // On success the local object is replaced by the server's copy, which carries the
                // server msgid. Otherwise the row is marked -1 so the menu can offer resend.
                if (sosMsgList.getErrorCode() == 0 && reply != null) {
                    reply.setStatus(1);
                    SosMsgManager.insertSosMsg(reply);
                    mMsgList.set(pos, reply);
                } else {
                    mMsgList.get(pos).setStatus(-1);
                    // The error message is shown only when reLogin returns false for this error
                    // code.
                    if (!MyApplication.getInstance().reLogin(sosMsgList.getErrorCode())) {
                        ToastHint.getInstance().showHint(sosMsgList.getErrorMsg());
                    }
                }
                mAdapter.notifyItemChanged(pos);
            }
        });
    }

    void onEditChanged(CharSequence s, int start, int before, int count) {
        // The send button and the add button swap depending on whether there is any text.
        boolean hasText = s.length() > 0;
        mSendTv.setVisibility(hasText ? View.VISIBLE : View.GONE);
        mAdd.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }

    void onEditChangedListener(Editable s) {
        // Typing hides the bottom panel so it does not cover the keyboard.
        if (s.length() > 0 && mPanelLayout.isPanelShowing()) {
            mPanelLayout.hidePanel();
        }
    }

    // ------------------------------------------------ 语音 ------------------------------------------------

    /**
     * 在文字输入和按住说话之间切换
     */
    void onVoiceButtonClicked() {
        mIsVoiceInput = !mIsVoiceInput;
        mRecord.setVisibility(mIsVoiceInput ? View.VISIBLE : View.GONE);
        mEdit.setVisibility(mIsVoiceInput ? View.GONE : View.VISIBLE);
        mVoice.setImageResource(mIsVoiceInput ? R.mipmap.ic_chat_keyboard : R.mipmap.ic_chat_voice);
        if (mIsVoiceInput) {
            hideKeyboard();
            mPanelLayout.hidePanel();
            mSendTv.setVisibility(View.GONE);
            mAdd.setVisibility(View.VISIBLE);
        } else {
            // Going back to text input restores the send or add button to match the current text.
            onEditChanged(mEdit.getText(), 0, 0, 0);
        }
    }

    /**
     * 按下开始录音，松开发送，移出按钮松开则取消
     */
    boolean onRecording(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Checks run in order: video busy, then the microphone permission, then whether
                // the recorder is available and idle. Only when all pass does recording start.
                if (MyApplication.getInstance().isVideoBusy()) {
                    ToastHint.getInstance().showHint(R.string.video_busy_tip);
                } else if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                    // This press only requests the permission; the user has to press again once it
                    // is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                } else if (getRecordServer() == null || getRecordServer().isRecording()) {
                    ToastHint.getInstance().showHint(R.string.chat_recording_other);
                } else {
                    mVoiceFileName = System.currentTimeMillis() + "_voice.mp3";
                    mVoiceStartTime = System.currentTimeMillis();
                    // Marks this emergency as the owner of the shared recording, which
                    // isRecordingHere compares against.
                    MyApplication.getInstance().setRecordingEmergency(mEmergency);
                    getRecordServer().H5VoiceRecord(mVoiceFileName);
                    mIsVoiceRecording = true;
                    mRecord.setText(R.string.chat_release_to_send);
                }
                // Returns true for every action so the view keeps receiving the later UP and
                // CANCEL events.
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsVoiceRecording) {
                    // Lifting the finger outside the button's bounds counts as a cancel.
                    boolean inside = event.getX() >= 0 && event.getX() <= v.getWidth()
                            && event.getY() >= 0 && event.getY() <= v.getHeight();
                    stopVoice(inside);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsVoiceRecording) {
                    stopVoice(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void stopVoice(boolean send) {
        mIsVoiceRecording = false;
        mRecord.setText(R.string.chat_hold_to_talk);
        getRecordServer().stopRecord(true, true);
        File file = new File(Constant.AUDIO_DIR + mVoiceFileName);
        // Whole seconds by integer division: 1999 ms gives 1 and is sent, while 999 ms gives 0 and
        // shows the too-short hint.
        int seconds = (int) ((System.currentTimeMillis() - mVoiceStartTime) / 1000);
        if (send && seconds >= 1) {
            String base64 = FileUpload.file2StrByBase64(file.getPath());
            // If the file can't be read as Base64, nothing is sent and no hint is shown.
            if (base64 != null) {
                sendMsg(SosMsgCreator.getInstance().createVoiceMsg(mMeid, base64, seconds));
            }
        } else if (send) {
            ToastHint.getInstance().showHint(R.string.chat_record_too_short);
        }
        // The file is deleted whether or not it was sent, because the message carries its content
        // as Base64.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 底部“录音”：flag为true开始本急救的录音，false结束并作为录音消息发送
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void startRecording(AidChatMoreFunctionAdapter adapter, List<ChatBottomItem> mItems, int position, boolean flag) {
        // Starting runs the same busy and recorder checks as hold-to-talk; the permission is
        // covered by the annotation when called through the dispatcher.
        if (flag) {
            if (MyApplication.getInstance().isVideoBusy()) {
                ToastHint.getInstance().showHint(R.string.video_busy_tip);
                return;
            }
            if (getRecordServer() == null || getRecordServer().isRecording()) {
                ToastHint.getInstance().showHint(R.string.chat_recording_other);
                return;
            }
            // The file name also marks that this page started the recording; isRecordingHere
            // depends on it.
            mRecordFileName = System.currentTimeMillis() + "_record.mp3";
            mRecordStartTime = System.currentTimeMillis();
            MyApplication.getInstance().setRecordingEmergency(mEmergency);
            getRecordServer().H5VoiceRecord(mRecordFileName);
            mItems.get(position).setName(getString(R.string.chat_function_record_stop));
        } else {
            // mRecordFileName stays set after stopping; with the recorder idle, updateRecordItem
            // clears it on the next resume.
            getRecordServer().stopRecord(true, true);
            mItems.get(position).setName(getString(R.string.chat_function_record));
            File file = new File(Constant.AUDIO_DIR + mRecordFileName);
            // Uses the same whole-second rule as stopVoice, so anything under 1000 ms is not sent.
            int seconds = (int) ((System.currentTimeMillis() - mRecordStartTime) / 1000);
            if (seconds >= 1) {
                String base64 = FileUpload.file2StrByBase64(file.getPath());
                if (base64 != null) {
                    sendMsg(SosMsgCreator.getInstance().createRecordMsg(mMeid, base64, seconds));
                }
            } else {
                ToastHint.getInstance().showHint(R.string.chat_record_too_short);
            }
            if (file.exists()) {
                file.delete();
            }
        }
        // Redraws the item so its label switches between record and stop.
        adapter.notifyItemChanged(position);
    }

    /**
     * 说明为什么要权限：允许时继续申请，不允许时取消
     */
    private void showRationale(int messageId, final PermissionRequest request) {
        new MDialog.Builder(this)
                .setMessage(getString(messageId))
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continues the permission request, which ends in the dispatcher's result
                        // handling.
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.not_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .build()
                .show();
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showRationaleForRecording(final PermissionRequest request) {
        showRationale(R.string.chat_allow_recording, request);
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void onDenyRecording() {
        ToastHint.getInstance().showHint(R.string.chat_deny_recording);
    }

    /**
     * 本急救的录音正在进行（录音服务在录、录音急救是本急救、且由底部“录音”开始）
     */
    private boolean isRecordingHere() {
        // True only when all of these hold: a bottom recording was started here, the recorder is
        // running, and its owner is this emergency.
        return mRecordFileName != null && getRecordServer() != null && getRecordServer().isRecording()
                && MyApplication.getInstance().getRecordingEmergency() != null
                && MyApplication.getInstance().getRecordingEmergency().getID() == mMeid;
    }

    private void updateRecordItem() {
        // Used when the recording may have been stopped elsewhere: the stale name is dropped and
        // the label goes back to "record".
        if (mRecordFileName != null && !isRecordingHere()) {
            mRecordFileName = null;
            mBottomItems.get(BOTTOM_RECORD).setName(getString(R.string.chat_function_record));
            mMoreFunctionAdapter.notifyItemChanged(BOTTOM_RECORD);
        }
    }

    private AudioServer getRecordServer() {
        return MyApplication.getInstance().getRecordServer();
    }

    private void playVoice(SosMsg msg) {
        String url = msg.getVoiceUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Any playback in progress is stopped before a new one starts.
        releasePlayer();
        try {
            AudioManager audioManager = MyApplication.getInstance().getAudioManager();
            // Speaker mode uses the normal audio mode with the music stream; earpiece mode uses
            // in-communication mode with the voice-call stream.
            audioManager.setSpeakerphoneOn(mVoiceMode.isPlayWithSpeaker());
            audioManager.setMode(mVoiceMode.isPlayWithSpeaker() ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(mVoiceMode.isPlayWithSpeaker() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            // A relative URL is prefixed with Constant.BASE_URL.
            mMediaPlayer.setDataSource(url.startsWith("http") ? url : Constant.BASE_URL + url);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares in the background and starts in onPrepared. The catch only covers errors
            // thrown while setting up.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            ToastHint.getInstance().showHint("语音播放失败");
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    // ------------------------------------------------ 底部与菜单 ------------------------------------------------

    void showBottom() {
        // Toggles the panel; the keyboard is hidden first so the two don't overlap.
        if (mPanelLayout.isPanelShowing()) {
            mPanelLayout.hidePanel();
        } else {
            hideKeyboard();
            mPanelLayout.showPanel();
        }
    }

    /**
     * 点聊天列表、标题或语音按钮时收起底部面板和键盘，不消费触摸
     */
    boolean onChatRecyclerViewTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPanelLayout.hidePanel();
            // Touching the voice button hides only the panel, because onVoiceButtonClicked manages
            // the keyboard itself.
            if (v != mVoice) {
                hideKeyboard();
            }
        }
        // Returns false so the list still scrolls and clicks still reach it.
        return false;
    }

    void onBottomFunctionSectionClick(View v) {
        switch (v.getId()) {
            case R.id.aid_chat_review_case_tv:
                WebUtil.startFirstaidCase(this, mEmergency, WebUtil.FromPage.MAIN);
                break;
            case R.id.aid_chat_monitor_data_tv:
                if (!TextUtils.isEmpty(mEmergency.getTestDataUrl())) {
                    SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
                    // Example: a base URL u, docid d, meid 12 and hospital h give
                    // u?docid=d&meid=12&OperatorID=h.
                    WebUtil.startWebActivity(this, mEmergency.getTestDataUrl() + "?docid=" + helper.getDocid()
                                    + "&meid=" + mMeid + "&OperatorID=" + helper.getHospitalId(),
                            getString(R.string.monitor_data));
                } else {
                    ToastHint.getInstance().showHint(R.string.url_empty_tip);
                }
                break;
            case R.id.aid_chat_device_attach_tv:
                if (MyApplication.getInstance().isVideoBusy()) {
                    ToastHint.getInstance().showHint(R.string.video_busy_tip);
                    return;
                }
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("scanmode", CaptureActivity.SCAN_MODE_DEVICE);
                // meid is passed as an int here, while it is a long elsewhere.
                intent.putExtra("meid", (int) mMeid);
                intent.putExtra("emergency", mEmergency);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onChatMenuItemClicked(int position, String item) {
        // The popup is dismissed first; the message comes from mMenuMsg, not from position.
        mMenuPopupWindow.dismiss();
        SosMsg msg = mMenuMsg;
        int index = mMsgList.indexOf(msg);
        // The message may have left the list while the menu was open, for example through a
        // withdraw push, and then nothing is done.
        if (index == -1) {
            return;
        }
        if (getString(R.string.aid_chat_menu_withdraw).equals(item)) {
            // The withdraw message is sent and the row is removed locally right away; its receipt
            // is ignored in sendDataResult.
            DataSender.getInstance().sendSosMsg(SosMsgCreator.getInstance().createWithdrawMsg(mMeid, String.valueOf(msg.getMsgid())));
            SosMsgManager.deleteSosMsg(msg);
            mMsgList.remove(index);
            mAdapter.notifyItemRemoved(index);
        } else if ("重发".equals(item)) {
            // Resends the same object, so sendMsg reuses its row and resets it to pending.
            sendMsg(msg);
        } else if (getString(R.string.delete).equals(item)) {
            // Removes the row from the list only: no withdraw message is sent and SosMsgManager is
            // not called.
            mMsgList.remove(index);
            mAdapter.notifyItemRemoved(index);
        } else if ("复制".equals(item)) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the text the adapter shows for the message.
            cm.setPrimaryClip(ClipData.newPlainText("text", AidChatAdapter.getShowText(msg)));
        } else if (getString(R.string.play_with_headphone).equals(item)) {
            // These four items only change mVoiceMode; they take effect on the next playback or
            // push.
            mVoiceMode.setPlayWithSpeaker(false);
        } else if (getString(R.string.play_with_speaker).equals(item)) {
            mVoiceMode.setPlayWithSpeaker(true);
        } else if (getString(R.string.start_auto_play).equals(item)) {
            mVoiceMode.setAutoPlay(true);
        } else if (getString(R.string.stop_auto_play).equals(item)) {
            mVoiceMode.setAutoPlay(false);
        }
    }

    // ------------------------------------------------ 视频 ------------------------------------------------

    /**
     * 选择医生发起视频通话，频道为本急救的meid
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void startVideo() {
        // A new call is refused while video is busy or any recording is running, including one for
        // another emergency.
        if (MyApplication.getInstance().isVideoBusy()) {
            ToastHint.getInstance().showHint(R.string.video_busy_tip);
            return;
        }
        if (getRecordServer() != null && getRecordServer().isRecording()) {
            ToastHint.getInstance().showHint(R.string.chat_recording_other);
            return;
        }
        mPanelLayout.hidePanel();
        // The emergency is passed on to the doctor picker, which starts the call.
        startActivity(new Intent(this, SelectVideoDoctorActivity.class).putExtra("emergency", mEmergency));
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPhotoDialog(final PermissionRequest request) {
        showRationale(R.string.chat_allow_video, request);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Guards against a missing input manager or an unbound edit box, since this can run from
        // onCreate-time listeners.
        if (imm != null && mEdit != null) {
            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }

    private void scrollToBottom() {
        // An empty list is skipped because scrollToPosition(-1) is not a valid position.
        if (mMsgList.size() > 0) {
            mAidChat.scrollToPosition(mMsgList.size() - 1);
        }
    }
}

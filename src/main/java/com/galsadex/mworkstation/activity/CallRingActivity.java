/*
 * Shows an incoming video call from the VideoMsg passed in the videomsg extra and rings in a loop
 * until the activity is destroyed. Answering starts the VoIP server with the message's doctor list
 * and channel. Refusing sends a type 2 message back over the TCP service. Both buttons close the
 * screen, and onDestroy releases the player and clears CALLRING.
 */
package com.galsadex.mworkstation.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.entity.OurDoctor;
import com.galsadex.mworkstation.entity.chat.VideoMsg;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 来电界面：显示谁邀请视频通话，接听加入同一频道，拒绝把拒绝发回对方。显示期间MyApplication.CALLRING为true
 */
public class CallRingActivity extends BaseActivity implements View.OnClickListener {
    private VideoMsg mVideoMsg;
    private MediaPlayer mRingPlayer;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_call_ring;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.CALLRING = true;
        mVideoMsg = (VideoMsg) getIntent().getExtras().get("videomsg");
        ((TextView) findViewById(R.id.tv_call_name)).setText(mVideoMsg.getDocname());
        findViewById(R.id.tv_call_answer).setOnClickListener(this);
        findViewById(R.id.tv_call_refuse).setOnClickListener(this);
        // 铃声（占位音频）
        mRingPlayer = MediaPlayer.create(this, R.raw.birdring);
        // MediaPlayer.create returns null when the sound cannot be prepared; the call is then
        // shown without ringing.
        if (mRingPlayer != null) {
            mRingPlayer.setLooping(true);
            mRingPlayer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call_answer:
                // The doctor list is copied into a new ArrayList, or an empty list is used when
                // the message has none, so startVoipServer never receives null.
                ArrayList<OurDoctor> group = mVideoMsg.getDoclst() != null ? new ArrayList<>(mVideoMsg.getDoclst()) : new ArrayList<OurDoctor>();
                MyApplication.getInstance().startVoipServer(group, mVideoMsg.getChannel());
                finish();
                break;
            case R.id.tv_call_refuse:
                sendRefuse();
                finish();
                break;
        }
    }

    /**
     * 拒绝（类型2），服务器转给该频道的邀请人
     */
    private void sendRefuse() {
        // Without a TCP connection the refusal is not sent and only a hint is shown, but onClick
        // still closes the screen afterwards.
        if (MyApplication.getInstance().getTcpService() == null) {
            ToastHint.getInstance().showHint("网络连接异常");
            return;
        }
        VideoMsg refuse = new VideoMsg();
        refuse.setType(2);
        refuse.setChannel(mVideoMsg.getChannel());
        refuse.setDocid(SharedPreferencesHelper.getInstance().getDocid());
        refuse.setDocname(SharedPreferencesHelper.getInstance().getNickname());
        // The refusal goes out as UTF-8 JSON of a VideoMsg that carries the same channel plus this
        // user's id and nickname.
        MyApplication.getInstance().getTcpService().sendRingData(new Gson().toJson(refuse).getBytes(Charset.forName("UTF-8")), 2);
    }

    @Override
    protected void onDestroy() {
        if (mRingPlayer != null) {
            mRingPlayer.release();
            mRingPlayer = null;
        }
        // Cleared in onDestroy after the player is released, so the flag is false once the screen
        // is gone, whichever button closed it.
        MyApplication.CALLRING = false;
        super.onDestroy();
    }
}

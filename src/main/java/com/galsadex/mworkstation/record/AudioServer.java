/*
 * Records microphone audio to AAC in MPEG-4 files, one recording at a time, and samples loudness
 * on its own HandlerThread while a recording runs. Starting, stopping and releasing are
 * synchronized on the service, and each volume sample takes the same lock. A sample therefore
 * never touches a recorder that is being stopped or released. The emergency id is captured from
 * MyApplication when recording starts and cleared by stopRecord according to its flags.
 */
package com.galsadex.mworkstation.record;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.entity.Emergency;

import java.io.File;
import java.io.IOException;

/**
 * 录音服务（MyApplication绑定）。同一时间只有一段录音，录音文件都在Constant.AUDIO_DIR下。
 */
public class AudioServer extends Service {

    /**
     * 录音音量（分贝，约0~90），每VOLUME_INTERVAL毫秒回调一次，不在主线程
     */
    public interface AudioRecordVolumeListener {
        void onCurrentVoice(int volumeDb);
    }

    /**
     * 录音文件创建失败
     */
    public interface FileCreateFailListener {
        void onFileCreateFail();
    }

    public class LocalBinder extends Binder {
        public AudioServer getService() {
            return AudioServer.this;
        }
    }

    /**
     * In milliseconds: five samples a second.
     */
    private static final long VOLUME_INTERVAL = 200;

    private final LocalBinder mBinder = new LocalBinder();
    private MediaRecorder mMediaRecorder;
    /**
     * Volatile because isRecording reads it without the lock.
     */
    private volatile boolean mIsRecording = false;
    /**
     * 正在录音的急救id（开始录音时的MyApplication.getRecordingEmergency），没有时为0
     */
    private volatile long mCurrentSosid = 0;
    private AudioRecordVolumeListener mVolumeListener;
    private FileCreateFailListener mFileCreateFailListener;
    private HandlerThread mVolumeThread;
    private Handler mVolumeHandler;

    /**
     * Reschedules itself while recording. stopRecord clears the flag under the lock, so a run that
     * was waiting for the lock returns without posting again.
     */
    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (AudioServer.this) {
                if (!mIsRecording || mMediaRecorder == null) {
                    return;
                }
                AudioRecordVolumeListener listener = mVolumeListener;
                if (listener != null) {
                    int amplitude = mMediaRecorder.getMaxAmplitude();
                    // Example: amplitude 1000 gives 20×3 = 60 dB, the maximum 32767 gives about
                    // 90, and 0 or 1 gives 0.
                    int db = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
                    listener.onCurrentVoice(db);
                }
                mVolumeHandler.postDelayed(this, VOLUME_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate so that mVolumeHandler exists before any recording can start.
        mVolumeThread = new HandlerThread("AudioServerVolume");
        mVolumeThread.start();
        mVolumeHandler = new Handler(mVolumeThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Both flags are true, so the emergency id and the emergency in MyApplication are cleared
        // as the service goes away.
        stopRecord(true, true);
        setReleaseResource();
        // Quit only after stopping, when no sample remains scheduled.
        mVolumeThread.quit();
        super.onDestroy();
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public long getCurrentSosid() {
        return mCurrentSosid;
    }

    /**
     * 录音到Constant.AUDIO_DIR + fileName（网页录音、聊天的语音和急救录音）。为急救录音时，
     * 调用方先设置MyApplication.setRecordingEmergency，getCurrentSosid即为它的id
     */
    public synchronized void H5VoiceRecord(String fileName) {
        // The emergency id is updated only if recording really started; a failed start keeps the
        // previous id.
        if (startRecord(Constant.AUDIO_DIR + fileName)) {
            Emergency emergency = MyApplication.getInstance().getRecordingEmergency();
            // An emergency without an id counts as 0, the same as no emergency.
            mCurrentSosid = emergency != null && emergency.getID() != null ? emergency.getID() : 0;
        }
    }

    private boolean startRecord(String path) {
        // A second start during a recording fails, and the running recording continues.
        if (mIsRecording) {
            return false;
        }
        File file = new File(path);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("cannot create " + path);
            }
        } catch (IOException e) {
            // The listener hears only about file errors; recorder failures just return false.
            if (mFileCreateFailListener != null) {
                mFileCreateFailListener.onFileCreateFail();
            }
            return false;
        }
        // One recorder is reused across recordings until setReleaseResource sets it to null.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            // MediaRecorder requires this order: source, format, encoder, file, prepare, start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Resetting returns the recorder to its initial state, so the next start can configure
            // it again.
            mMediaRecorder.reset();
            return false;
        }
        // Set only after start succeeded, so the flag never shows a recording that failed to
        // start.
        mIsRecording = true;
        mVolumeHandler.postDelayed(mVolumeRunnable, VOLUME_INTERVAL);
        return true;
    }

    /**
     * 停止录音，返回时文件已写完关闭。
     *
     * @param endEmergencyRecord 急救的录音随之结束：getCurrentSosid回到0
     * @param clearEmergency     同时清除MyApplication.getRecordingEmergency；为false时保留，调用方之后还要用它
     */
    public synchronized void stopRecord(boolean endEmergencyRecord, boolean clearEmergency) {
        // When nothing is recording, only the emergency flags below take effect.
        if (mIsRecording) {
            mIsRecording = false;
            // Pending samples are removed before the recorder stops.
            mVolumeHandler.removeCallbacks(mVolumeRunnable);
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停止时没有录到数据，stop会抛出异常；文件留空
            }
            // Reset rather than released, so the next recording can reuse the object.
            mMediaRecorder.reset();
        }
        if (endEmergencyRecord) {
            mCurrentSosid = 0;
        }
        if (clearEmergency) {
            MyApplication.getInstance().setRecordingEmergency(null);
        }
    }

    /**
     * 释放录音器（如来电时让出麦克风），下次录音时重新创建
     */
    public synchronized void setReleaseResource() {
        // Ignored during a recording, so the microphone is never released in the middle of one.
        if (mIsRecording) {
            return;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public AudioRecordVolumeListener getVolumeListener() {
        return mVolumeListener;
    }

    public void setVolumeListener(AudioRecordVolumeListener listener) {
        // Can change at any time; each sample reads it once and calls it on the volume thread.
        mVolumeListener = listener;
    }

    public void setFileCreateFailListener(FileCreateFailListener listener) {
        mFileCreateFailListener = listener;
    }
}

/*
 * A plain mutable settings holder that starts with speaker on and auto-play off; it does no
 * validation and sends no change notification, so readers see whatever was last set.
 */
package com.galsadex.mworkstation.activity.chat;

/**
 * 语音消息的播放方式：扬声器或听筒，收到语音时是否自动播放。
 */
public class VoiceMode {
    private boolean playWithSpeaker = true;
    private boolean autoPlay = false;

    public boolean isPlayWithSpeaker() {
        return playWithSpeaker;
    }

    public void setPlayWithSpeaker(boolean playWithSpeaker) {
        this.playWithSpeaker = playWithSpeaker;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}

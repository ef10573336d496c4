package com.galsadex.mworkstation.shell;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.record.AudioServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** AudioServer's start and stop rules as the chat, the web page and MyApplication's pushes use them. */
@RunWith(RobolectricTestRunner.class)
public class ShellAudioServerTest {

    @Before
    public void services() {
        ShellServices.bind();
    }

    @Test
    public void emergencyRecordingStartsStopsAndReportsVolume() throws Exception {
        AudioServer server = Robolectric.buildService(AudioServer.class).create().get();
        Emergency emergency = new Emergency();
        emergency.setID(7L);
        final CountDownLatch volume = new CountDownLatch(1);
        server.setVolumeListener(new AudioServer.AudioRecordVolumeListener() {
            @Override
            public void onCurrentVoice(int volumeDb) {
                volume.countDown();
            }
        });

        // The chat's record button: the emergency is set first, then the file is recorded.
        MyApplication.getInstance().setRecordingEmergency(emergency);
        server.H5VoiceRecord("1_record.mp3");
        assertTrue(server.isRecording());
        assertEquals(7L, server.getCurrentSosid());
        assertTrue(new File(Constant.AUDIO_DIR + "1_record.mp3").isFile());
        assertTrue(volume.await(5, TimeUnit.SECONDS));

        // Only one recording at a time.
        server.H5VoiceRecord("2_h5.mp3");
        assertFalse(new File(Constant.AUDIO_DIR + "2_h5.mp3").exists());

        // Incoming call: stopped and released, the emergency kept for the hint that names it.
        server.stopRecord(true, false);
        server.setReleaseResourse();
        assertFalse(server.isRecording());
        assertEquals(0L, server.getCurrentSosid());
        assertSame(emergency, MyApplication.getInstance().getRecordingEmergency());

        // Recording again after the release; the emergency ends it and is cleared.
        server.H5VoiceRecord("3_record.mp3");
        assertTrue(server.isRecording());
        server.stopRecord(true, true);
        assertFalse(server.isRecording());
        assertNull(MyApplication.getInstance().getRecordingEmergency());

        // A web page clip belongs to no emergency.
        server.H5VoiceRecord("4_h5.mp3");
        assertEquals(0L, server.getCurrentSosid());
        server.stopRecord(false, false);
        assertFalse(server.isRecording());
    }

    @Test
    public void fileThatCannotBeCreatedIsReportedAndNothingRecords() throws Exception {
        AudioServer server = Robolectric.buildService(AudioServer.class).create().get();
        File blocker = new File(Constant.AUDIO_DIR + "blocker");
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        final boolean[] failed = {false};
        server.setFileCreateFailListener(new AudioServer.FileCreateFailListener() {
            @Override
            public void onFileCreateFail() {
                failed[0] = true;
            }
        });

        server.H5VoiceRecord("blocker/5_h5.mp3");
        assertTrue(failed[0]);
        assertFalse(server.isRecording());
    }
}

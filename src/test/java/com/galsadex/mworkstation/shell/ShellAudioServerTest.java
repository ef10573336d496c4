/*
 * Takes a created AudioServer service through the recording sequence that other screens rely on.
 * H5VoiceRecord starts a recording into Constant.AUDIO_DIR unless one is already running. The
 * recording's emergency id comes from MyApplication's recording emergency when one is set.
 * stopRecord's flags decide whether that emergency is kept, and after setReleaseResource a new
 * recording can start. A second test makes the target path impossible to create and checks that
 * the failure listener fires instead of a recording starting.
 */
package com.galsadex.mworkstation.shell;

import android.os.Looper;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.record.AudioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AudioServer's start and stop rules as the chat, the web page and MyApplication's pushes use them. */
@RunWith(RobolectricTestRunner.class)
public class ShellAudioServerTest {
    /**
     * Only create runs on the service controller; the tests call the service's methods directly
     * rather than through intents.
     */
    private final AudioServer server = Robolectric.buildService(AudioServer.class).create().get();

    @Test
    public void emergencyRecordingStartsStopsAndReportsVolume() throws Exception {
        Emergency emergency = new Emergency();
        emergency.setID(7L);
        final CountDownLatch volume = new CountDownLatch(1);
        server.setVolumeListener(new AudioServer.AudioRecordVolumeListener() {
            @Override
            public void onCurrentVoice(int volumeDb) {
                volume.countDown();
            }
        });
        MyApplication.getInstance().setRecordingEmergency(emergency); // as the chat's record button
        server.H5VoiceRecord("1_record.mp3");
        assertTrue(server.isRecording());
        assertEquals(7L, server.getCurrentSosid());
        assertTrue(new File(Constant.AUDIO_DIR + "1_record.mp3").isFile());
        // Advancing the main looper 500 ms lets the volume reporting posted there run; the latch
        // then confirms the listener was called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(volume.await(5, TimeUnit.SECONDS));

        server.H5VoiceRecord("2_h5.mp3"); // one recording at a time
        // The second file is never created, so the running recording and its file are left as they
        // were.
        assertFalse(new File(Constant.AUDIO_DIR + "2_h5.mp3").exists());

        // Incoming call: stopped and released; the emergency stays for the hint that names it.
        server.stopRecord(true, false);
        server.setReleaseResource();
        assertFalse(server.isRecording());
        assertEquals(0L, server.getCurrentSosid());
        assertSame(emergency, MyApplication.getInstance().getRecordingEmergency());

        server.H5VoiceRecord("3_record.mp3"); // records again after the release
        assertTrue(server.isRecording());
        server.stopRecord(true, true); // emergency ended: cleared
        assertFalse(server.isRecording());
        assertNull(MyApplication.getInstance().getRecordingEmergency());

        server.H5VoiceRecord("4_h5.mp3"); // a web page clip belongs to no emergency
        assertEquals(0L, server.getCurrentSosid());
    }

    @Test
    public void fileThatCannotBeCreatedIsReportedAndNothingRecords() throws Exception {
        // A plain file named blocker sits where a directory would be needed, so no path under
        // blocker/ can be created.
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

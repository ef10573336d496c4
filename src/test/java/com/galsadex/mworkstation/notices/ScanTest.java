/*
 * Drives CaptureActivity end to end under Robolectric, one scan mode per test. Each test builds
 * the activity with a "scanmode" extra, renders a real barcode with CodeUtils, feeds its pixels to
 * the activity's decode method and idles the main looper. Modes that go to the network talk to the
 * StubServer configured in setUp. Tests poll with TestServer.waitFor for results that arrive
 * asynchronously: toasts, the activity finishing, or new database rows. setUp resets the server
 * and saves the same login before each test, so every test runs as doctor 1001.
 */
package com.galsadex.mworkstation.notices;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.database.manager.ManualInputManager;
import com.galsadex.mworkstation.database.manager.ScanHistoryManager;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.ScanHistoryEntity;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.zxing.activity.CaptureActivity;
import com.galsadex.mworkstation.zxing.activity.CodeUtils;
import com.galsadex.stubserver.StubServer;
import com.google.zxing.RGBLuminanceSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning (also for bracelet binding and web pages): a barcode from CodeUtils read back through CaptureActivity's decode path. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Server handle, reset before every test so data changed by one test is not seen by the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.configure();
        // Resetting after configure gives each test the server's initial data, whatever earlier
        // tests changed.
        server.state.reset();
        // The doctor id 1001 saved here is the id the device test later uses to query
        // ManualInputManager.
        SharedPreferencesHelper.getInstance().saveLogin("1001", "d1001", "", "1", "中心医院", "张三", "1", false);
    }

    /**
     * Builds the activity and runs it through create, start and resume, then decodes one code into
     * it. The activity is returned so a test can decode again on the same screen or read its
     * result.
     */
    private static CaptureActivity scan(Intent intent, String code) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        decode(capture, code);
        return capture;
    }

    /**
     * Sends a code through a real image. The 400x120 bitmap's ARGB pixels become a luminance
     * source, and decode must report success.
     */
    private static void decode(CaptureActivity capture, String code) throws Exception {
        Bitmap barcode = CodeUtils.createBarcode(code, 400, 120);
        int w = barcode.getWidth(), h = barcode.getHeight();
        int[] pixels = new int[w * h];
        barcode.getPixels(pixels, 0, w, 0, 0, w, h);
        assertTrue(capture.decode(new RGBLuminanceSource(w, h, pixels)));
        // Work the activity posted to the main looper in response to decode runs only after this
        // idle, so assertions made before it would see nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent mode(int scanmode) {
        return new Intent(MyApplication.getInstance(), CaptureActivity.class).putExtra("scanmode", scanmode);
    }

    @Test
    public void webModesReturnTheCode() throws Exception {
        // Mode 261 returns the decoded text through the activity result (result_type 1,
        // result_string equal to the scanned text) and finishes the screen.
        CaptureActivity capture = scan(mode(261), "BQFJTTID-123456");
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(1, result.getIntExtra("result_type", 0));
        assertEquals("BQFJTTID-123456", result.getStringExtra("result_string"));
        CaptureActivity blank = Robolectric.buildActivity(CaptureActivity.class, mode(262)).setup().get();
        // A blank 40x40 image holds no barcode, so decode returns false instead of acting.
        assertFalse(blank.decode(new RGBLuminanceSource(40, 40, new int[1600])));
    }

    @Test
    public void deviceAttachValidatesBindsAndKeepsDevice() throws Exception {
        Emergency emergency = new Emergency();
        emergency.setID(501L);
        Intent intent = mode(260).putExtra("meid", 501).putExtra("emergency", emergency);
        // The first code is refused: a toast appears, the activity stays open and nothing is
        // written to scan history.
        CaptureActivity capture = scan(intent, "R3A");   // the stand-in refuses it: message, scanning goes on
        TestServer.waitFor(() -> "无效的设备".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());
        assertTrue(ScanHistoryManager.queryScanHistoryByDefault(true).isEmpty());
        // A second, accepted code on the same open activity finishes it and stores exactly one
        // history entry carrying the scanned device id.
        decode(capture, "R3A-0001");
        TestServer.waitFor(capture::isFinishing);
        List<ScanHistoryEntity> kept = ScanHistoryManager.queryScanHistoryByDefault(true);
        assertEquals(1, kept.size());
        assertEquals("R3A-0001", kept.get(0).getDeivceId());
        // the kept device is bound to the next emergency this doctor creates (push 200 -> attach broadcast)
        MyApplication.getInstance().sendBroadcast(new Intent(MyApplication.ATTACH_DEVICE_ACTION)
                .setPackage(MyApplication.getInstance().getPackageName()).putExtra("attachID", 502L));
        // The broadcast is handled asynchronously, so the test waits until a manual input row
        // exists for doctor 1001 before checking its device number.
        TestServer.waitFor(() -> !ManualInputManager.queryByDocId("1001").isEmpty());
        assertEquals("R3A-0001", ManualInputManager.queryByDocId("1001").get(0).getDeviceNumber());
    }

    @Test
    public void toolbarScanOpensTheEmergency() throws Exception {
        CaptureActivity capture = scan(mode(256), "12345");
        // An unknown patient code only shows a toast and leaves scanning open; a known code then
        // opens AidChatActivity with emergency 501.
        TestServer.waitFor(() -> "没有找到该患者的急救".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());
        decode(capture, "90001");
        TestServer.waitFor(capture::isFinishing);
        Intent chat = shadowOf(capture).getNextStartedActivity();
        assertEquals(AidChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(501L, ((Emergency) chat.getSerializableExtra("emergency")).getID().longValue());
    }
}

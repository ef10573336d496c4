package com.galsadex.mworkstation.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.PrinterNetConfigActivity;
import com.galsadex.stubserver.StubPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The print page's alert reaching the printer, other alerts, and the page's file input. */
@RunWith(RobolectricTestRunner.class)
public class WebPrintAndChooserTest extends WebTestBase {
    final List<String> broadcasts = new ArrayList<>();
    final List<Object> chosen = new ArrayList<>();

    void setPrinter(String ip, int port) {
        PrinterNetConfigActivity config = Robolectric.buildActivity(PrinterNetConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.et_printer_ip)).setText(ip);
        ((EditText) config.findViewById(R.id.et_printer_port)).setText(String.valueOf(port));
        config.findViewById(R.id.btn_printer_save).performClick();
        assertTrue(config.isFinishing());
    }

    void alert(String message) {
        sw.getWebChromeClient().onJsAlert(web, web.getUrl(), message, new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
            }
        }));
    }

    void waitForBroadcast(final String action) {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broadcasts.contains(action);
            }
        });
    }

    @Test
    public void printPageAlertIsSentToThePrinterSetInPrinterSettings() throws Exception {
        final StubPrinter printer = StubPrinter.start(0);
        setPrinter("127.0.0.1", printer.port());
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("mhealth.print.finished"));
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("mhealth.print.Interrupted"));
        open("HealthD6View.aspx.html?meid=1001", "监测数据", -2);
        activity.findViewById(R.id.tv_print_setting).performClick();
        assertEquals(PrinterNetConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        alert("监测数据 1001\n心率\t88\n");
        waitForBroadcast("mhealth.print.finished");
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return printer.jobs().size() == 1;
            }
        });
        assertArrayEquals("监测数据 1001\n心率\t88\n".getBytes("GBK"), printer.jobs().get(0));

        // The printer is gone: the job is reported interrupted.
        printer.stop();
        alert("again");
        waitForBroadcast("mhealth.print.Interrupted");
    }

    @Test
    public void alertOnOtherPagesShowsItsMessage() throws Exception {
        open("firstaid_case.html?meid=1001", "常规急救病历", -2);
        alert("保存成功");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存成功", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    ValueCallback<Uri[]> chooser() {
        return new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen.add(value == null ? "null" : value);
            }
        };
    }

    @Test
    public void fileInputGetsTheCompressedCameraPhotoOrNullWhenCancelledOrDenied() throws Exception {
        open("firstaid_case.html?meid=1001", "常规急救病历", -2);
        assertTrue(sw.getWebChromeClient().onShowFileChooser(web, chooser(), null));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("null", chosen.get(0));

        sw.getWebChromeClient().onShowFileChooser(web, chooser(), null);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) pick.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length())));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chosen.size() == 2;
            }
        });
        Uri[] files = (Uri[]) chosen.get(1);
        assertTrue(new File(files[0].getPath()).isFile());

        shadowOf(app).denyPermissions(PERMS);
        sw.getWebChromeClient().onShowFileChooser(web, chooser(), null);
        answerPermissions(false);
        assertEquals("null", chosen.get(2));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

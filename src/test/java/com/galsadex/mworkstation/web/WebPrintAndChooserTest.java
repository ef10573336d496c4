/*
 * Tests BaseWebActivity's WebChromeClient by calling it directly, as the WebView would. On the
 * .aspx monitoring page a JavaScript alert becomes a print job for the address and port saved in
 * PrinterNetConfigActivity, and the result comes back as a broadcast. On other pages the alert
 * shows a dialog. The file-input callbacks get a compressed camera photo, a picked URI, or null
 * when cancelled or denied. The broadcasts and chosen lists collect what the receiver and the
 * callbacks were given, in order, so the tests can check them after waitFor.
 */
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page alerts (the print page's is a print job for the printer set in the printer settings) and the page's file input. */
@RunWith(RobolectricTestRunner.class)
public class WebPrintAndChooserTest extends WebTestBase {
    final List<String> broadcasts = new ArrayList<>();
    /**
     * Each value a file-input callback got, in order; null is stored as the string "null" so that
     * it shows as an entry.
     */
    final List<Object> chosen = new ArrayList<>();

    void alert(String message) {
        // The JsResult listener does nothing because these tests do not check how the alert was
        // confirmed.
        sw.getWebChromeClient().onJsAlert(web, web.getUrl(), message, new JsResult(result -> { }));
    }

    @Test
    public void printPageAlertIsSentToThePrinterSetInPrinterSettings() throws Exception {
        // Port 0 lets the system pick a free port; the actual one is read back with port() for the
        // settings screen.
        StubPrinter printer = StubPrinter.start(0);
        PrinterNetConfigActivity config = Robolectric.buildActivity(PrinterNetConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.et_printer_ip)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.et_printer_port)).setText(String.valueOf(printer.port()));
        config.findViewById(R.id.btn_printer_save).performClick();
        // Saving finishes the settings screen.
        assertTrue(config.isFinishing());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // One receiver is registered under both actions, so either outcome lands in broadcasts.
        app.registerReceiver(receiver, new IntentFilter("mhealth.print.finished"));
        app.registerReceiver(receiver, new IntentFilter("mhealth.print.Interrupted"));
        open("HealthD6View.aspx.html?meid=501", "监测数据", -2);
        activity.findViewById(R.id.tv_print_setting).performClick();
        // The print-setting button on the page opens the printer settings.
        assertEquals(PrinterNetConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        alert("监测数据 1001\n心率\t88\n");
        TestServer.waitFor(() -> broadcasts.contains("mhealth.print.finished") && printer.jobs().size() == 1);
        // The printer receives the alert text encoded as GBK, byte for byte.
        assertArrayEquals("监测数据 1001\n心率\t88\n".getBytes("GBK"), printer.jobs().get(0));
        // The printer is gone: the job is reported interrupted.
        printer.stop();
        alert("again");
        // With nothing listening on the saved port, the job ends with the interrupted broadcast.
        TestServer.waitFor(() -> broadcasts.contains("mhealth.print.Interrupted"));
    }

    @Test
    public void alertOnOtherPagesShowsItsMessage() throws Exception {
        openCase();
        alert("保存成功");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Elsewhere the alert text is shown as the dialog's message.
        assertEquals("保存成功", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    void choose() {
        sw.getWebChromeClient().onShowFileChooser(web, value -> chosen.add(value == null ? "null" : value), null);
    }

    @Test
    public void fileInputGetsTheCompressedCameraPhotoOrNullWhenCancelledOrDenied() throws Exception {
        openCase();
        choose();
        // Cancelling answers the callback with null, recorded as "null".
        shadowOf(activity).receiveResult(nextForResult(), Activity.RESULT_CANCELED, null);
        assertEquals("null", chosen.get(0));

        choose();
        Intent pick = nextForResult();
        // The chooser's first initial intent is the camera capture; its output URI is where the
        // photo must be.
        Uri out = ((Intent) pick.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length())));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> chosen.size() == 2);
        // The callback gets an array whose first URI points to an existing, compressed file.
        assertTrue(new File(((Uri[]) chosen.get(1))[0].getPath()).isFile());

        shadowOf(app).denyPermissions(PERMS);
        choose();
        // Denying the requested permissions answers the file input with null.
        answerPermissions(false);
        assertEquals("null", chosen.get(2));
    }

    @Test
    public void pickFromAProviderWithoutAPathColumnAnswersThePickedUri() throws Exception {
        openCase();
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // Two cursors with only a display-name column, one for each chooser, so no file path can
        // be found for the picked URI.
        RoboCursor[] noPath = {new RoboCursor(), new RoboCursor()};
        for (RoboCursor c : noPath) {
            c.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DISPLAY_NAME));
            c.setResults(new Object[][]{{"7.jpg"}});
        }
        shadowOf(activity.getContentResolver()).setCursor(picked, noPath[0]);
        choose();
        shadowOf(activity).receiveResult(nextForResult(), Activity.RESULT_OK, new Intent().setData(picked));
        TestServer.waitFor(() -> chosen.size() == 1);
        // Without a path, the picked URI itself is answered.
        assertEquals(picked, ((Uri[]) chosen.get(0))[0]);
        // the older single-file chooser
        shadowOf(activity.getContentResolver()).setCursor(picked, noPath[1]);
        // The older callback takes a single Uri, not an array.
        sw.getWebChromeClient().openFileChooser(value -> chosen.add(value), "", "");
        shadowOf(activity).receiveResult(nextForResult(), Activity.RESULT_OK, new Intent().setData(picked));
        TestServer.waitFor(() -> chosen.size() == 2);
        assertEquals(picked, chosen.get(1));
        // Both choosers close the cursor they queried.
        assertTrue(noPath[0].isClosed() && noPath[1].isClosed());
    }
}

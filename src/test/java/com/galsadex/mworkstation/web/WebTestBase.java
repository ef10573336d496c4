/*
 * Shared fixture for the web tests. setUp points external storage at the parent of
 * Constant.FILE_DIR, configures the server, grants camera, microphone and storage, and waits for
 * the record server. open must run before the helpers that use activity, web and sw: it starts
 * BaseWebActivity through WebUtil, keeps the WebView and its shadow, and fires onPageFinished.
 * send, toPage, reply and waitReply act as the page side of the bridge. nextForResult,
 * answerPermissions and clickPopupItem drive what the activity starts or shows.
 */
package com.galsadex.mworkstation.web;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.web.BaseWebActivity;
import com.galsadex.mworkstation.activity.web.WebUtil;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens stand-in pages through WebUtil in BaseWebActivity and plays the page side of the bridge: what its script sends. */
abstract class WebTestBase {
    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Application app;
    StubServer server;
    BaseWebActivity activity;
    android.webkit.WebView web;
    ShadowWebView sw;
    /**
     * Counter behind callback ids; JUnit makes a new instance for each test, so the ids start
     * again at cb_1.
     */
    int ids;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets new storage, but Constant's folders were fixed by the first: storage stays there.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.FILE_DIR).getParentFile().toPath());
        server = TestServer.configure();
        shadowOf(app).grantPermissions(PERMS);
        // Recording handlers need the record server, which appears asynchronously.
        TestServer.waitFor(() -> MyApplication.getInstance().getRecordServer() != null);
    }

    static void idle() {
        // Runs everything posted to the main looper, so posted handler work is done before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String url(String page) {
        return "http://127.0.0.1:" + server.httpPort() + "/pages/" + page;
    }

    void open(String page, String title, int moduleMainId) {
        WebUtil.startWebActivity(app, url(page), title, moduleMainId);
        // Built from the intent WebUtil started, so the activity gets the URL, title and module
        // extras.
        activity = Robolectric.buildActivity(BaseWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The WebView is the first child of the activity's web container.
        web = (android.webkit.WebView) activity.getWebView().getChildAt(0);
        sw = shadowOf(web);
        assertEquals(url(page), sw.getLastLoadedUrl());
        // Fired by hand so that the page-load steps, such as bridge injection, run.
        sw.getWebViewClient().onPageFinished(web, url(page));
    }

    void openCase() {
        open("firstaid_case.html?meid=501", "常规急救病历", -2);
    }

    /** What the script hands over after _fetchQueue(): one message with a callback id. */
    String send(String handler, String data) throws Exception {
        String id = "cb_" + (++ids);
        JSONArray queue = new JSONArray().put(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id));
        // The queue is URL-encoded into the return URL; the client must claim it (true) or the
        // message was not handled.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(queue.toString())));
        return id;
    }

    /** The last message Java sent to the page, or null. */
    JSONObject toPage() throws Exception {
        String js = sw.getLastEvaluatedJavascript(), head = "WebViewJavascriptBridge._handleMessageFromNative(";
        // Strips the call prefix and the two characters after the JSON. For example, the call with
        // {"responseId":"cb_1","responseData":"yes"} yields that object. Any other last script
        // gives null.
        return js != null && js.startsWith(head) ? new JSONObject(js.substring(head.length(), js.length() - 2)) : null;
    }

    String reply(String id) throws Exception {
        JSONObject m = toPage();
        // Only the most recent message is checked, so a later message to the page hides an earlier
        // reply.
        return m != null && id.equals(m.optString("responseId")) ? m.getString("responseData") : null;
    }

    String waitReply(String id) throws Exception {
        TestServer.waitFor(() -> reply(id) != null);
        return reply(id);
    }

    static void jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 64 by 48 RGB image, enough for the handlers to decode and compress.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    Intent nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Answers the system's permission screen as the user grants or denies what it asks. */
    void answerPermissions(boolean grant) {
        Intent asked;
        do {
            // Skips activities started for other reasons until the system permission request
            // appears.
            asked = nextForResult();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction()));
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Zero-filled entries equal PERMISSION_GRANTED; granting also updates the shadow so later
        // permission checks pass.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(app).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    void clickPopupItem(int position) {
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, position, position);
    }
}

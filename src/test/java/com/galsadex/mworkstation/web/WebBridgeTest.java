/*
 * Drives BaseWebActivity's JavaScript bridge handlers the way a page would, using WebTestBase.
 * Each test opens a page with open or openCase and sends handler messages with send. It then runs
 * queued main-looper work with idle and reads the answer from the last evaluated JavaScript with
 * reply or waitReply. When a handler starts a scanner, the camera or a permission screen, the test
 * feeds the outcome back with receiveResult, and the handler's reply follows from that. The
 * covered handlers are bridge setup, audio recording, scanning, emergency creation with a jump to
 * chat, photo capture, preview deletion and actions that wait for permissions.
 */
package com.galsadex.mworkstation.web;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.activity.web.BaseWebActivity;
import com.galsadex.mworkstation.activity.web.PreviewPhotoFragment;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.database.manager.ManualInputManager;
import com.galsadex.mworkstation.database.manager.ScanHistoryManager;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.ScanHistoryEntity;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseWebActivity's page handlers: a message from the page reaches each one and its reply comes back. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends WebTestBase {
    @Test
    public void pageLoadsWithBridgeAndAnswersSimpleHandlers() throws Exception {
        open("HealthD6View.aspx.html?meid=501", "监测数据", -2);
        // open fires onPageFinished, and the bridge script is then injected by evaluating
        // JavaScript in the WebView.
        assertTrue(sw.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        assertEquals(View.GONE, activity.findViewById(R.id.base_web_loading_layout).getVisibility());
        // The .aspx page shows the print-setting button, which the printing test relies on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_print_setting).getVisibility());
        assertTrue(web.getSettings().supportZoom());
        assertTrue(sw.getOnLongClickListener().onLongClick(web)); // the page's long press is blocked
        sw.getWebChromeClient().onProgressChanged(web, 100);
        // A queued message is fetched; other URLs load as pages.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", sw.getLastEvaluatedJavascript());
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, url("timenode.html")));

        // The answer is "yes" because setUp granted the camera, microphone and storage
        // permissions.
        assertEquals("yes", reply(send("checkVideoAndAudio", "")));
        assertEquals("endFirstaid", reply(send("endFirstaid", "1001")));
        // endFirstaid replies and also starts the emergency list.
        assertEquals(EmergencyListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Back goes back in the .aspx page's history first.
        sw.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recordActionRecordsAndSendsBase64OrDropsShortClips() throws Exception {
        openCase();
        assertEquals("recordStart!!", reply(send("recordAction", "beginrecord")));
        // The reply comes at once, but the recorder only starts once the posted main-looper work
        // runs.
        idle();
        assertTrue(MyApplication.getInstance().getRecordServer().isRecording());
        // The volume callback picks a meter image from the level; a level of 70 gives volunms_6.
        activity.onCurrentVoice(70);
        idle();
        assertEquals(R.mipmap.volunms_6, shadowOf(((ImageView) activity.findViewById(R.id.base_web_audio_record_iv)).getDrawable()).getCreatedFromResId());
        // Keeps the clip longer than the one-second minimum, so it is kept and sent.
        Thread.sleep(1100);
        String id = send("recordAction", "endrecord");
        idle();
        JSONObject clip = new JSONObject(reply(id));
        // The reply is JSON carrying a file name ending in _h5.mp3 and the clip data.
        assertTrue(clip.getString("name").endsWith("_h5.mp3") && clip.has("data"));
        assertFalse(MyApplication.getInstance().getRecordServer().isRecording());

        // A clip under a second is deleted and not sent.
        Thread.sleep(1100);
        send("recordAction", "beginrecord");
        idle();
        // Counted after beginrecord, so the new clip's file is already included; after the short
        // clip is deleted there is one file fewer.
        File[] before = new File(Constant.AUDIO_DIR).listFiles();
        id = send("recordAction", "endrecord");
        idle();
        // No message answers this callback id, so the short clip was not sent.
        assertNull(reply(id));
        assertEquals(before.length - 1, new File(Constant.AUDIO_DIR).listFiles().length);
    }

    /**
     * Sends a scan request, checks the scanmode extra the handler put on the scanner intent for
     * this mode, then returns a successful scan of result as text (result_type 1). It yields the
     * handler's reply, or null if none came.
     */
    String scan(String mode, int scanMode, String result) throws Exception {
        String id = send("scanAction", mode);
        idle();
        Intent scan = nextForResult();
        assertEquals(scanMode, scan.getIntExtra("scanmode", 0));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", result));
        return reply(id);
    }

    @Test
    public void scanActionAnswersCheckedWristbandsAndAnyRecordCode() throws Exception {
        openCase();
        // A wristband code that fails the handler's check gets no reply; the longer form passes
        // unchanged.
        assertNull(scan("wristband", 261, "BQFJ123"));
        assertEquals("BQFJTTID-123456", scan("wristband", 261, "BQFJTTID-123456"));
        // Medical record mode answers whatever code was scanned.
        assertEquals("R-42", scan("medicalrecord", 262, "R-42"));
    }

    @Test
    public void createPageJumpsToTheNewEmergencysChatAndBindsTheDefaultDevice() throws Exception {
        SharedPreferencesHelper.getInstance().saveLogin("1001", "zhangsan", "e10adc3949ba59abbe56e057f20f883e", "1", "中心医院", "张三", "1", false);
        ScanHistoryEntity device = new ScanHistoryEntity();
        device.setDeivceId("R3A0001");
        device.setDeviceName("R3A0001");
        device.setIsDefault(true);
        // Saved as the default device before login, so that it can be bound when the server
        // announces the new emergency.
        ScanHistoryManager.insertOrReplace(device);
        DataSender.getInstance().login();
        TestServer.waitFor(() -> server.tcp.isLoggedIn("1001"));
        // the page's first load: the server makes the emergency and sends the page on to it
        HttpURLConnection first = (HttpURLConnection) new URL(url("create.html?docid=1001&OperatorID=1&moduleid=1")).openConnection();
        // With redirects off, the Location header can be read; the regex keeps only what follows
        // "meid=", the new emergency's id.
        first.setInstanceFollowRedirects(false);
        String meid = first.getHeaderField("Location").replaceAll(".*meid=", "");
        open("create.html?moduleid=1&meid=" + meid, app.getString(R.string.create_new), 1);
        // Sends the new emergency's id with the other fields the jump handler reads from the page.
        String id = send("jumpToChatVc", "{\"ID\":" + meid + ",\"operatorID\":1,\"accountName\":\"张三\",\"templetid\":1}");
        assertEquals("jumpToAidChat", reply(id));
        // The activity finishes after starting the chat, and this happens asynchronously.
        TestServer.waitFor(() -> activity.isFinishing());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(AidChatActivity.class.getName(), chat.getComponent().getClassName());
        Emergency emergency = (Emergency) chat.getSerializableExtra("emergency");
        // The chat gets the created emergency, with a non-empty case page URL.
        assertEquals(Long.parseLong(meid), emergency.getID().longValue());
        assertTrue(emergency.getFirstaidCaseUrl().length() > 0);
        // the server's creation message binds the creator's default device to it
        TestServer.waitFor(() -> ManualInputManager.queryByDocId("1001").size() == 1);
        assertEquals("R3A0001", ManualInputManager.queryByDocId("1001").get(0).getDeviceName());
    }

    @Test
    public void takePhotoSendsTheCompressedPhotoAndPreviewDeletesItOnThePage() throws Exception {
        openCase();
        String id = send("takePhoto", "");
        // The handler shows a popup first; only picking an item starts the camera.
        clickPopupItem(0); // 拍照
        Intent camera = nextForResult();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path is "/external" followed by a path under external storage. A real
        // JPEG written there gives the handler a file to compress.
        jpeg(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length())));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // The compressed image arrives later, so this polls instead of reading the reply once.
        JSONObject photo = new JSONObject(waitReply(id));
        assertTrue(photo.getString("image").length() > 0);
        assertTrue(new File(photo.getString("localUrl")).isFile());

        // Previews the photo just taken under file id p1.
        send("previewPhoto", "{\"netUrl\":\"\",\"localUrl\":" + JSONObject.quote(photo.getString("localUrl")) + ",\"fileId\":\"p1\",\"SysID\":\"1001\"}");
        idle();
        PreviewPhotoFragment preview = (PreviewPhotoFragment) activity.getSupportFragmentManager().findFragmentByTag("PreviewPhotoFragment");
        assertTrue(preview.isVisible());
        preview.getView().findViewById(R.id.iv_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Java now calls the page's deletePhoto handler with the file id and a callbackId that the
        // page must answer.
        JSONObject call = toPage();
        assertEquals("deletePhoto", call.getString("handlerName"));
        assertEquals("p1", new JSONObject(call.getString("data")).getString("fileId"));
        // The page's handler answers "yes": the preview closes; a second preview shows it again.
        JSONArray answer = new JSONArray().put(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "yes"));
        // The page's answer comes back through the same fetch-queue URL, matched by responseId.
        sw.getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(answer.toString()));
        idle();
        assertTrue(preview.isHidden());
        send("previewPhoto", "{\"netUrl\":\"\",\"localUrl\":\"x.jpg\",\"fileId\":\"p2\",\"SysID\":\"1001\"}");
        idle();
        assertTrue(preview.isVisible());
    }

    @Test
    public void deleteOnAPhotoWithoutFileIdDoesNotTakeTheLastPhotosId() throws Exception {
        openCase();
        send("previewPhoto", "{\"localUrl\":\"a.jpg\",\"fileId\":\"p1\"}");
        idle();
        // The delete icon belongs to the fragment's view, which is reused for the next preview, so
        // the same view is clicked twice.
        View delete = activity.getSupportFragmentManager().findFragmentByTag("PreviewPhotoFragment").getView().findViewById(R.id.iv_right);
        delete.performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        // Dismissing leaves this dialog as the latest, so a new confirmation would replace it.
        asked.dismiss();
        send("previewPhoto", "{\"localUrl\":\"b.jpg\"}");
        idle();
        delete.performClick();
        idle();
        // No new dialog appeared: the second photo has no file id, and the handler refuses with a
        // toast instead of reusing p1.
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertEquals("图片id缺失！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedAudioFileRemovesTheCoverAndTheNextRecordingStarts() throws Exception {
        openCase();
        ViewGroup root = activity.findViewById(R.id.base_web_root_l);
        // Counted before the recording cover is added, so the count shows whether it was removed.
        int children = root.getChildCount();
        File dir = new File(Constant.AUDIO_DIR), aside = new File(Constant.FILE_DIR, "audio_aside");
        dir.mkdirs();
        // The audio folder is set aside and a file is put at its path, so creating the recording
        // file fails.
        assertTrue(dir.renameTo(aside) && dir.createNewFile()); // the audio folder is a file: no recording file can be made
        try {
            send("recordAction", "beginrecord");
            idle();
        } finally {
            dir.delete();
            aside.renameTo(dir);
        }
        // The same child count means the cover added by beginrecord was removed on failure.
        assertEquals(children, root.getChildCount());
        send("recordAction", "beginrecord");
        idle();
        assertTrue(MyApplication.getInstance().getRecordServer().isRecording());
        // Stops the recording so that it does not run on into later tests.
        send("recordAction", "endrecord");
        idle();
    }

    @Test
    public void firstPermissionGrantRunsThePendingAction() throws Exception {
        // Denied before opening, so the case page asks for permissions when it loads.
        shadowOf(app).denyPermissions(PERMS);
        openCase();
        answerPermissions(true); // asked on opening a regular case: microphone and storage
        send("scanAction", "medicalrecord");
        idle();
        answerPermissions(true); // camera
        // The scan waited for the camera grant, and the grant then ran it.
        assertEquals(262, nextForResult().getIntExtra("scanmode", 0));

        // TakePhoto's own check: the album waits for storage, then opens.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("takePhoto", "");
        clickPopupItem(1); // 相册
        answerPermissions(true);
        // Picking from the album opens the pick intent once storage is granted.
        assertEquals(Intent.ACTION_PICK, nextForResult().getAction());
    }
}

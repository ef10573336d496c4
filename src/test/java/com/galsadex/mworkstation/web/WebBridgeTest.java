package com.galsadex.mworkstation.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.activity.web.BaseWebActivity;
import com.galsadex.mworkstation.activity.web.PreviewPhotoFragment;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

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
        open("HealthD6View.aspx.html?meid=1001", "监测数据", -2);
        assertTrue(sw.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        assertEquals(View.GONE, activity.findViewById(R.id.base_web_loading_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_print_setting).getVisibility());
        assertTrue(web.getSettings().supportZoom());
        sw.getWebChromeClient().onProgressChanged(web, 100);
        // The page signals a queued message; Java fetches the queue. Other URLs load as pages.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", sw.getLastEvaluatedJavascript());
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(web, url("timenode.html")));

        assertEquals("yes", reply(send("checkVideoAndAudio", "")));
        assertEquals("endFirstaid", reply(send("endFirstaid", "1001")));
        assertEquals(EmergencyListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Back goes back in the .aspx page's history first.
        sw.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recordActionRecordsAndSendsBase64OrDropsShortClips() throws Exception {
        open("firstaid_case.html?meid=1001", "常规急救病历", -2);
        assertEquals("recordStart!!", reply(send("recordAction", "beginrecord")));
        idle();
        assertTrue(MyApplication.getInstance().getRecordServer().isRecording());
        activity.onCurrentVoice(70);
        idle();
        assertEquals(R.mipmap.volunms_6, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.base_web_audio_record_iv)).getDrawable()).getCreatedFromResId());
        aSecondPasses();
        String id = send("recordAction", "endrecord");
        idle();
        JSONObject clip = new JSONObject(reply(id));
        assertTrue(clip.getString("name").endsWith("_h5.mp3"));
        assertTrue(clip.has("data"));
        assertFalse(MyApplication.getInstance().getRecordServer().isRecording());

        // A clip under a second is deleted and not sent.
        aSecondPasses();
        send("recordAction", "beginrecord");
        idle();
        File[] before = new File(Constant.AUDIO_DIR).listFiles();
        id = send("recordAction", "endrecord");
        idle();
        assertNull(reply(id));
        assertEquals(before.length - 1, new File(Constant.AUDIO_DIR).listFiles().length);
    }

    static void aSecondPasses() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void scanActionAnswersCheckedWristbandsAndAnyRecordCode() throws Exception {
        open("firstaid_case.html?meid=1001", "常规急救病历", -2);
        ShadowActivity sa = shadowOf(activity);
        String id = send("scanAction", "wristband");
        idle();
        Intent scan = sa.getNextStartedActivityForResult().intent;
        assertEquals(261, scan.getIntExtra("scanmode", 0));
        sa.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "BQFJ123"));
        assertNull(reply(id));
        id = send("scanAction", "wristband");
        idle();
        scan = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "BQFJTTID-123456"));
        assertEquals("BQFJTTID-123456", reply(id));

        id = send("scanAction", "medicalrecord");
        idle();
        scan = sa.getNextStartedActivityForResult().intent;
        assertEquals(262, scan.getIntExtra("scanmode", 0));
        sa.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "R-42"));
        assertEquals("R-42", reply(id));
    }

    @Test
    public void createPageJumpsToTheNewEmergencysChat() throws Exception {
        SharedPreferencesHelper.getInstance().saveLogin("1001", "zhangsan", "", "1", "中心医院", "张三", "1");
        open("create.html?moduleid=1&meid=1001", app.getString(R.string.create_new), 1);
        String id = send("jumpToChatVc", "{\"ID\":1001,\"operatorID\":0,\"accountName\":\"张三\",\"templetid\":1}");
        assertEquals("jumpToAidChat", reply(id));
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(AidChatActivity.class.getName(), chat.getComponent().getClassName());
        Emergency emergency = (Emergency) chat.getSerializableExtra("emergency");
        assertEquals(1001L, emergency.getID().longValue());
        assertTrue(emergency.getFirstaidCaseUrl().length() > 0);
    }

    @Test
    public void takePhotoSendsTheCompressedPhotoAndPreviewDeletesItOnThePage() throws Exception {
        open("firstaid_case.html?meid=1001", "常规急救病历", -2);
        String id = send("takePhoto", "");
        clickPopupItem(0); // 拍照
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        jpeg(new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length())));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject photo = new JSONObject(waitReply(id));
        assertTrue(photo.getString("image").length() > 0);
        assertTrue(new File(photo.getString("localUrl")).isFile());

        send("previewPhoto", new JSONObject().put("netUrl", "").put("localUrl", photo.getString("localUrl"))
                .put("fileId", "p1").put("SysID", "1001").toString());
        idle();
        PreviewPhotoFragment preview = (PreviewPhotoFragment) activity.getSupportFragmentManager().findFragmentByTag("PreviewPhotoFragment");
        assertTrue(preview.isVisible());
        preview.getView().findViewById(R.id.iv_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        JSONObject call = toPage();
        assertEquals("deletePhoto", call.getString("handlerName"));
        assertEquals("p1", new JSONObject(call.getString("data")).getString("fileId"));
        // The page's handler answers "yes": the preview closes; a second preview shows it again.
        JSONArray answer = new JSONArray().put(new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "yes"));
        sw.getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(answer.toString()));
        idle();
        assertTrue(preview.isHidden());
        send("previewPhoto", "{\"netUrl\":\"\",\"localUrl\":\"x.jpg\",\"fileId\":\"p2\",\"SysID\":\"1001\"}");
        idle();
        assertTrue(preview.isVisible());
    }

    @Test
    public void firstPermissionGrantRunsThePendingAction() throws Exception {
        shadowOf(app).denyPermissions(PERMS);
        open("firstaid_case.html?meid=1001", "常规急救病历", -2);
        answerPermissions(true); // asked on opening a regular case: microphone and storage
        send("scanAction", "medicalrecord");
        answerPermissions(true); // camera
        assertEquals(262, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("scanmode", 0));

        // TakePhoto's own check: the album waits for storage, then opens.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("takePhoto", "");
        clickPopupItem(1); // 相册
        answerPermissions(true);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}

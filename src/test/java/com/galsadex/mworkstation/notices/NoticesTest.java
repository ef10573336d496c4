/*
 * Covers transfer notices, one-key alerts and the transfer screen against TestServer's StubServer.
 * setUp resets the server state, logs in doctor 1001, turns the one-key function on and waits for
 * the record server. Tests switch doctors by saving another login. Alerts arrive either over the
 * TCP channel through pushToDoctor or straight through MyApplication.handleOneKeyNotification.
 * Started screens are read from the application's shadow, and the server state records which
 * notices were accepted, refused or dealt.
 */
package com.galsadex.mworkstation.notices;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.AlertMessaeActivity;
import com.galsadex.mworkstation.activity.NoticeActivity;
import com.galsadex.mworkstation.activity.TransferActivity;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.entity.AlertMessaeEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.PollingOneKeyNotification;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices, the one-key alert and the transfer screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * Holds the configured server, so tests can read its state and push over its TCP channel.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.configure();
        // Each test starts from the server's initial notices, whatever earlier tests accepted or
        // dealt.
        server.state.reset();
        login("1001");
        SharedPreferencesHelper.getInstance().setOpenOneKeyNotificationFunction(true);
        // Tests run only once the record server exists.
        TestServer.waitFor(() -> MyApplication.getInstance().getRecordServer() != null);
    }

    private static void login(String docid) {
        // Replaces the stored login with doctor docid of hospital 1; name and nickname are built
        // from the ID.
        SharedPreferencesHelper.getInstance().saveLogin(docid, "d" + docid, "", "1", "中心医院", "医生" + docid, "1", false);
    }

    private static void insert(long meid, int operatorID) {
        Emergency emergency = new Emergency();
        emergency.setID(meid);
        emergency.setOperatorID(operatorID);
        // Stores the emergency in the current table for the current doctor. Operator 2 is used
        // below as an emergency of a hospital other than the stored 1.
        EmergencyManager.insertEmergency(emergency, false, SharedPreferencesHelper.getInstance().getDocid());
    }

    private static View row(RecyclerView rv, int position) {
        // The holder is bound only after layout, so the test waits for it before taking its view.
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle(long ms) {
        // idleFor advances the main looper clock, so delayed work up to ms runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x) {
        // The event sits on the view's vertical center; only x varies between the steps of a
        // swipe.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling after the click runs the work the click posted.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptByButtonAndRefuseBySwipe() {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView rv = notices.findViewById(R.id.rv_notice);
        // Doctor 1001 starts with one transfer notice, for emergency 601.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.ll_notice_content).performClick();
        // Clicking the content opens the case record of meid 601.
        assertTrue(startedActivity().getStringExtra("url").matches(".*firstaid_case.html\\?docid=.*&meid=601&.*"));
        row(rv, 0).findViewById(R.id.tv_accept).performClick();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(server.state.transferNoticesOf("1001").isEmpty());
        // Accepting removes the notice from the list and from the server, and adds 1001 to the
        // doctors of 601.
        assertTrue(server.state.doctorIdsOf(601).contains("1001"));

        login("1002");
        NoticeActivity other = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView rv2 = other.findViewById(R.id.rv_notice);
        TestServer.waitFor(() -> rv2.getAdapter().getItemCount() == 1);
        View swiped = row(rv2, 0);
        // The swipe menu's button is the first child of the row's second child.
        View menuItem = ((ViewGroup) ((ViewGroup) swiped).getChildAt(1)).getChildAt(0);
        float w = swiped.getWidth();
        // Dragging from 5 px inside the right edge to 300 px in, across two moves, swipes the row
        // left.
        touch(swiped, MotionEvent.ACTION_DOWN, w - 5);
        touch(swiped, MotionEvent.ACTION_MOVE, w - 60);
        touch(swiped, MotionEvent.ACTION_MOVE, w - 300);
        touch(swiped, MotionEvent.ACTION_UP, w - 300);
        idle(300);
        // After 300 ms of settling, the scroll equals the button's width, so the menu is fully
        // shown.
        assertEquals(menuItem.getWidth(), swiped.getScrollX());
        menuItem.performClick();
        TestServer.waitFor(() -> rv2.getAdapter().getItemCount() == 0);
        assertTrue(server.state.transferNoticesOf("1002").isEmpty());
        // Refusing removes the notice but does not add 1002 to the emergency's doctors, and the
        // row scrolls back closed.
        assertFalse(server.state.doctorIdsOf(601).contains("1002"));
        TestServer.waitFor(() -> swiped.getScrollX() == 0);
    }

    @Test
    public void dealOneKeyNoticeInList() {
        login("1003");   // no transfer notices, in emergency 502's group
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView rv = notices.findViewById(R.id.rv_one_key);
        // The one-key list starts with one notice; emergency 502 is then stored so the row click
        // can open its chat.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        insert(502, 1);
        row(rv, 0).performClick();
        assertEquals(AidChatActivity.class.getName(), startedActivity().getComponent().getClassName());
        row(rv, 0).findViewById(R.id.tv_deal).performClick();
        // Dealing asks for confirmation first; confirming removes the row, hides the header and
        // marks notice 801 dealt on the server.
        clickPositive();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, notices.findViewById(R.id.tv_one_key_notice).getVisibility());
        assertTrue(server.state.findOneKeyNotice(801).get("dealt").getAsBoolean());
        notices.onBackPressed();
        // Going back sets result code -1, which is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(notices).getResultCode());
    }

    @Test
    public void rightTypeToRefresh() {
        // These seven types trigger a refresh, while 122 and 101 do not.
        for (int type : new int[]{213, 214, 110, 212, 200, 207, 108}) {
            assertTrue(NoticeActivity.rightTypeToRefresh(type));
        }
        assertFalse(NoticeActivity.rightTypeToRefresh(122));
        assertFalse(NoticeActivity.rightTypeToRefresh(101));
    }

    @Test
    public void transferScreenDialogs() {
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        transfer.findViewById(R.id.btn_refuse).performClick();
        // Refusing asks for confirmation; the positive button then shows the success dialog.
        assertEquals(transfer.getString(R.string.end_transfer), dialogText());
        clickPositive();
        assertEquals(transfer.getString(R.string.confirm_success), dialogText());
        transfer.findViewById(R.id.btn_accept).performClick();
        assertEquals(transfer.getString(R.string.confirming), dialogText());
        Dialog confirming = ShadowDialog.getLatestDialog();
        // The confirming dialog is replaced by the success dialog within 1.6 s of the accept.
        idle(1600);
        assertEquals(transfer.getString(R.string.confirm_success), dialogText());
        assertFalse(confirming.isShowing());
        // leaving while confirming: nothing more is shown
        transfer.findViewById(R.id.btn_accept).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        transfer.finish();
        idle(1600);
        // Finishing while confirming stops the success dialog, so the latest dialog is still the
        // confirming one.
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    private static SosMsg push(String json) {
        return new Gson().fromJson(json, SosMsg.class);
    }

    /**
     * A one-key alert (type 123) of emergency 502 from doctor 1002, carrying note ID 801.
     */
    private static final String ALERT_502 = "{\"meid\":502,\"docid\":1002,\"type\":123,\"content\":{\"noteid\":\"801\","
            + "\"notename\":\"林二\",\"noteaccount\":\"90002\",\"notetemplet\":\"卒中急救\",\"note\":\"由 李四 发起一键通知\"}}";

    private static Intent startedActivity() {
        // Idling first lets posted starts happen. Each call takes the next started intent off the
        // queue, or returns null if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
    }

    @Test
    public void pushedAlertIsDealtThereAndInTheList() {
        // Unlike login(), this stores a password value before the TCP login below.
        SharedPreferencesHelper.getInstance().saveLogin("1001", "zhangsan", "e10adc3949ba59abbe56e057f20f883e", "1", "中心医院", "张三", "1", false);
        DataSender.getInstance().login();
        // The test goes on only after the server has seen the TCP login of 1001.
        TestServer.waitFor(() -> server.tcp.isLoggedIn("1001"));
        insert(502, 1);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.rv_one_key);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The alert pushed over TCP opens the alert screen. peekNextStartedActivity waits without
        // taking the intent, which startedActivity then takes.
        server.tcp.pushToDoctor("1001", new Gson().fromJson(ALERT_502, JsonObject.class));
        TestServer.waitFor(() -> shadowOf(MyApplication.getInstance()).peekNextStartedActivity() != null);
        Intent intent = startedActivity();
        assertEquals(AlertMessaeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AlertMessaeActivity> controller = Robolectric.buildActivity(AlertMessaeActivity.class, intent).setup();
        AlertMessaeActivity alert = controller.get();
        RecyclerView rv = alert.findViewById(R.id.recycler_view);
        assertEquals(1, rv.getAdapter().getItemCount());
        // a second alert of another emergency comes in, then that emergency ends (RemoveMeid)
        Intent second = new Intent(intent).putExtra("AlertMessageList", new java.util.ArrayList<>(java.util.Collections.singletonList(
                new AlertMessaeEntity(900, 501L, "陈一", "胸痛急救", 90001, "由 李四 发起一键通知"))));
        // A new intent with an AlertMessageList adds its alert, here for emergency 501, giving two
        // rows.
        controller.newIntent(second);
        assertEquals(2, rv.getAdapter().getItemCount());
        // 801 (row 1) is dealt; the row above it goes before the answer is handled
        row(rv, 1).findViewById(R.id.tv_sure).performClick();
        // Removing emergency 501 drops its row. The test waits until the alert screen and the
        // one-key list are both empty.
        controller.newIntent(new Intent(intent).putExtra("RemoveMeid", 501L));
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 0 && list.getAdapter().getItemCount() == 0);
        assertTrue(server.state.findOneKeyNotice(801).get("dealt").getAsBoolean());
        Intent chat = startedActivity();
        assertEquals(AidChatActivity.class.getName(), chat.getComponent().getClassName());
        // Dealing opens the chat of emergency 502 and finishes the alert screen.
        assertEquals(502L, ((Emergency) chat.getSerializableExtra("emergency")).getID().longValue());
        assertTrue(alert.isFinishing());
        controller.pause().stop().destroy();
        KeyguardManager km = (KeyguardManager) alert.getSystemService(Context.KEYGUARD_SERVICE);
        // After the alert screen is destroyed, the keyguard lock is enabled again.
        assertTrue(shadowOf(km.newKeyguardLock("test")).isEnabled());
        // Ends the TCP session this test opened.
        MyApplication.getInstance().getTcpService().logout();
    }

    @Test
    public void alertDealtElsewhereClosesScreen() {
        // The first alert for note 801 starts the alert screen.
        MyApplication.getInstance().handleOneKeyNotification(push(ALERT_502));
        ActivityController<AlertMessaeActivity> controller = Robolectric.buildActivity(AlertMessaeActivity.class, startedActivity()).setup();
        MyApplication.getInstance().handleOneKeyNotification(push("{\"meid\":502,\"docid\":1003,\"type\":122,"
                + "\"content\":{\"noteid\":\"801\",\"note\":\"赵六已处理一次卒中通知\"}}"));
        // A type 122 message for the same note from doctor 1003 starts a new intent. Delivering it
        // to the open screen finishes it.
        controller.newIntent(startedActivity());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void oneKeyAlertFilters() {
        // own notice
        MyApplication.getInstance().handleOneKeyNotification(push(ALERT_502.replace("\"docid\":1002", "\"docid\":1001")));
        // A notice the logged-in doctor sent himself starts no screen.
        assertNull(startedActivity());
        // an emergency of another hospital
        insert(601, 2);
        // Only the meid contains 502, so the replacement moves the alert to emergency 601, stored
        // with operator 2: no screen.
        MyApplication.getInstance().handleOneKeyNotification(push(ALERT_502.replace("502", "601")));
        assertNull(startedActivity());
        // polling: of 801 (by 1002) and a notice 1001 started, only 801 is shown to 1001
        server.state.addOneKeyNotice(502, "1001", "请会诊");
        // A screen stays up while polling runs.
        Robolectric.buildActivity(TransferActivity.class).setup();   // polling runs while a screen is up
        PollingOneKeyNotification.getInstance().polling(30);
        TestServer.waitFor(() -> shadowOf(MyApplication.getInstance()).peekNextStartedActivity() != null);
        // Polling is cancelled once a screen start is seen, so it does not go on into later tests.
        PollingOneKeyNotification.getInstance().cancel();
        java.util.List<AlertMessaeEntity> alerts = startedActivity().getParcelableArrayListExtra("AlertMessageList");
        assertEquals(1, alerts.size());
        // Of notice 801 from 1002 and the notice 1001 added itself, only 801 is listed.
        assertEquals(801, alerts.get(0).getNoteId().intValue());
    }
}

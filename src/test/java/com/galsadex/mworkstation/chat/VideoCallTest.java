/*
 * Drives video calls over the test server's TCP link in three cases: the app's doctor starts a
 * call from the emergency chat and the other doctor, a plain client, reads the invite and refuses
 * it; the app receives an invite, shows the ring screen and answers or refuses; and a showing call
 * keeps invites and alerts from opening any screen while they still reach the listeners. Clients
 * send with type 21 and read type 22. Call state is read from the static MyApplication flags
 * WINDOWFLOOD and CALLRING and from the float service's channel name, which inCall combines and
 * which tearDown resets.
 */
package com.galsadex.mworkstation.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.AlertMessaeActivity;
import com.galsadex.mworkstation.activity.CallRingActivity;
import com.galsadex.mworkstation.activity.SelectVideoDoctorActivity;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.entity.OurDoctor;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call started from the chat, the ring screen, and the busy rules. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends ChatTestBase {
    /** 张三 (1001) rings 李四 (1002) for emergency 501. */
    private static final String INVITE = "{\"type\":1,\"channel\":\"501\",\"docid\":\"1001\",\"docname\":\"张三\","
            + "\"doclst\":[{\"docid\":1001,\"docname\":\"张三\"},{\"docid\":1002,\"docname\":\"李四\"}]}";

    /**
     * True only while the call window flag is set, the float service exists and its channel is
     * "501", the emergency ID used throughout; tests poll it with waitFor because the call starts
     * asynchronously.
     */
    private static boolean inCall() {
        return MyApplication.WINDOWFLOOD && MyApplication.getInstance().getVoipFloatService() != null
                && "501".equals(MyApplication.getInstance().getVoipFloatService().getChannelName());
    }

    @Test
    public void callStartedFromTheChatRingsTheOtherDoctor() throws Exception {
        // 李四 connects as a separate TCP client before 张三 logs in; the invite is later read from
        // this client.
        Client lisi = new Client("lisi");
        login("1001", "zhangsan", "张三");
        AidChatActivity chat = openChat().get();
        // iv_add opens the bottom panel; waiting for two children makes sure item 0 exists before
        // it is clicked, and the assertion below shows that item starts the doctor picker.
        chat.findViewById(R.id.iv_add).performClick();
        RecyclerView bottom = chat.findViewById(R.id.rv_bottom);
        TestServer.waitFor(() -> bottom.getChildCount() == 2);
        bottom.getChildAt(0).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectVideoDoctorActivity.class.getName(), pick.getComponent().getClassName());

        // Robolectric only records the started intent, so the picker is built from that same
        // intent with whatever extras the chat put in it.
        SelectVideoDoctorActivity select = Robolectric.buildActivity(SelectVideoDoctorActivity.class, pick).setup().get();
        RecyclerView rv = select.findViewById(R.id.rv_select_doctor);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Waits until the adapter has loaded and every row is laid out, because getChildAt(i)
        // below assumes child i shows item i.
        TestServer.waitFor(() -> adapter.getItemCount() > 0 && rv.getChildCount() == adapter.getItemCount());
        // the emergency's group comes first: open it, tick 李四
        rv.getChildAt(0).performClick();
        // Opening the group adds its doctors as rows; waiting again keeps child index and adapter
        // position aligned for the loop.
        TestServer.waitFor(() -> rv.getChildCount() == adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only the row whose item is an OurDoctor with docid 1002 is ticked; group rows fail
            // the instanceof check and are skipped.
            if (adapter.getItem(i) instanceof OurDoctor && ((OurDoctor) adapter.getItem(i)).getDocid() == 1002) {
                ((CheckBox) rv.getChildAt(i).findViewById(R.id.cb_select_doctor)).performClick();
            }
        }
        select.findViewById(R.id.tv_start_video).performClick();
        TestServer.waitFor(VideoCallTest::inCall);
        // The invite 李四 reads has type 1, the emergency ID as channel, and a doclst of two
        // entries: the caller and 李四, the same shape as INVITE.
        JsonObject ring = lisi.data(22);
        assertEquals(1, ring.get("type").getAsInt());
        assertEquals("501", ring.get("channel").getAsString());
        assertEquals(2, ring.getAsJsonArray("doclst").size());

        // 李四 refuses: the caller is told, the call window stays until hung up
        lisi.send(21, "{\"type\":2,\"channel\":\"501\",\"docid\":\"1002\",\"docname\":\"李四\"}");
        // A type 2 refusal only shows this toast on the caller's side; the call window stays, so
        // the test hangs up itself and checks that stopVoipServer clears both WINDOWFLOOD and the
        // channel name.
        TestServer.waitFor(() -> "李四拒绝了视频通话".equals(ShadowToast.getTextOfLatestToast()));
        MyApplication.getInstance().stopVoipServer();
        assertFalse(MyApplication.WINDOWFLOOD);
        assertNull(MyApplication.getInstance().getVoipFloatService().getChannelName());
    }

    /** 张三 rings; the ring screen the app opens. */
    private ActivityController<CallRingActivity> ring(Client zhangsan) throws Exception {
        zhangsan.send(21, INVITE);
        // The one-element array carries the intent out of the lambda, which cannot assign a local
        // variable; each getNextStartedActivity call consumes the intent it returns.
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CallRingActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(CallRingActivity.class, next[0]).setup();
    }

    /** Taps the button; the screen closes and the ringing flag goes with it. */
    private static void tap(ActivityController<CallRingActivity> c, int id) {
        // Either button finishes the screen; driving pause, stop and destroy lets its teardown
        // run, after which CALLRING must be false.
        c.get().findViewById(id).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertFalse(MyApplication.CALLRING);
    }

    @Test
    public void ringScreenAnswersIntoTheCallOrRefuses() throws Exception {
        // Here the app is the callee 李四 with chat 501 open, and 张三 is the plain client.
        login("1002", "lisi", "李四");
        openChat();
        Client zhangsan = new Client("zhangsan");
        ActivityController<CallRingActivity> ring = ring(zhangsan);
        assertEquals("张三", ((TextView) ring.get().findViewById(R.id.tv_call_name)).getText().toString());
        assertTrue(MyApplication.CALLRING);
        // Answering goes straight into the call on channel 501; stopVoipServer ends it so the
        // second ring starts with no call showing.
        tap(ring, R.id.tv_call_answer);
        TestServer.waitFor(VideoCallTest::inCall);
        MyApplication.getInstance().stopVoipServer();

        // Refusing the second invite sends type 2 with docid 1002 back to 张三 and opens no call
        // window.
        tap(ring(zhangsan), R.id.tv_call_refuse);
        JsonObject refusal = zhangsan.data(22);
        assertEquals(2, refusal.get("type").getAsInt());
        assertEquals("1002", refusal.get("docid").getAsString());
        assertFalse(MyApplication.WINDOWFLOOD);
    }

    @Test
    public void noRingOrAlertWhileACallShows() throws Exception {
        login("1002", "lisi", "李四");
        // One-key notification is switched on so that the alert below would open
        // AlertMessaeActivity when no call shows; seen collects every ring and push payload the
        // service hands out.
        SharedPreferencesHelper.getInstance().setOpenOneKeyNotificationFunction(true);
        List<Object> seen = new ArrayList<>();
        TCPCommunicationService tcp = MyApplication.getInstance().getTcpService();
        tcp.registerPushRingDataListener(seen::add);
        tcp.registerPushDataListener(seen::add);
        ArrayList<OurDoctor> group = new ArrayList<>();
        // Starts a call on 501 with an empty group so that WINDOWFLOOD is already set when the
        // pushes arrive.
        MyApplication.getInstance().startVoipServer(group, "501");
        TestServer.waitFor(VideoCallTest::inCall);

        new Client("zhangsan").send(21, INVITE);
        // The invite reaches the ring listener (seen size 1) and the type 123 alert the push
        // listener (size 2), yet no activity has been started.
        TestServer.waitFor(() -> seen.size() == 1);
        JsonObject alert = new JsonParser().parse("{\"meid\":502,\"docid\":1003,\"type\":123,\"content\":{\"noteid\":\"801\",\"notename\":\"林二\",\"note\":\"请立即到卒中中心\"}}").getAsJsonObject();
        server.tcp.pushToDoctor("1002", alert);
        TestServer.waitFor(() -> seen.size() == 2);
        assertNull(shadowOf(app).getNextStartedActivity());

        // After hanging up, the same alert (size 3) opens AlertMessaeActivity, so the earlier
        // block came from the showing call alone.
        MyApplication.getInstance().stopVoipServer();
        server.tcp.pushToDoctor("1002", alert);
        TestServer.waitFor(() -> seen.size() == 3);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertMessaeActivity.class.getName(), next.getComponent().getClassName());
    }
}

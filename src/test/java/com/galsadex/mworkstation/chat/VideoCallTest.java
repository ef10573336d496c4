package com.galsadex.mworkstation.chat;

import android.app.Activity;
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
import com.galsadex.mworkstation.entity.OurOffice;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.entity.chat.VideoMsg;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25 and J24: a call started from the chat, the ring screen, and the busy rules. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends ChatTestBase {
    /** 张三 (1001) rings 李四 (1002) for emergency 501. */
    private static final String INVITE = "{\"type\":1,\"channel\":\"501\",\"docid\":\"1001\",\"docname\":\"张三\","
            + "\"doclst\":[{\"docid\":1001,\"docname\":\"张三\"},{\"docid\":1002,\"docname\":\"李四\"}]}";

    private static boolean inCall() {
        return MyApplication.WINDOWFLOOD && MyApplication.getInstance().getVoipFloatService() != null
                && "501".equals(MyApplication.getInstance().getVoipFloatService().getChannelName());
    }

    @Test
    public void callStartedFromTheChatRingsTheOtherDoctor() throws Exception {
        Client lisi = new Client("lisi");
        login("1001", "zhangsan", "张三");
        AidChatActivity chat = openChat().get();
        chat.findViewById(R.id.iv_add).performClick();
        RecyclerView bottom = chat.findViewById(R.id.rv_bottom);
        TestServer.waitFor(() -> bottom.getChildCount() == 2);
        bottom.getChildAt(0).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectVideoDoctorActivity.class.getName(), pick.getComponent().getClassName());

        SelectVideoDoctorActivity select = Robolectric.buildActivity(SelectVideoDoctorActivity.class, pick).setup().get();
        RecyclerView rv = select.findViewById(R.id.rv_select_doctor);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        TestServer.waitFor(() -> adapter.getItemCount() > 0 && rv.getChildCount() == adapter.getItemCount());
        int row = 0;
        while (!(adapter.getItem(row) instanceof OurOffice && ((OurOffice) adapter.getItem(row)).getSubItems().toString().contains("李四"))) {
            row++;
        }
        rv.getChildAt(row).performClick();
        TestServer.waitFor(() -> rv.getChildCount() == adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof OurDoctor && ((OurDoctor) adapter.getItem(i)).getDocid() == 1002) {
                ((CheckBox) rv.getChildAt(i).findViewById(R.id.cb_select_doctor)).performClick();
            }
        }
        select.findViewById(R.id.tv_start_video).performClick();
        TestServer.waitFor(VideoCallTest::inCall);
        JsonObject ring = lisi.data(22);
        assertEquals(1, ring.get("type").getAsInt());
        assertEquals("501", ring.get("channel").getAsString());
        assertEquals(2, ring.getAsJsonArray("doclst").size());

        // 李四 refuses: the caller is told, the call window stays until hung up
        lisi.send(21, "{\"type\":2,\"channel\":\"501\",\"docid\":\"1002\",\"docname\":\"李四\"}");
        TestServer.waitFor(() -> "李四拒绝了视频通话".equals(ShadowToast.getTextOfLatestToast()));
        MyApplication.getInstance().stopVoipServer();
        assertFalse(MyApplication.WINDOWFLOOD);
        assertNull(MyApplication.getInstance().getVoipFloatService().getChannelName());
    }

    private CallRingActivity ring(Client zhangsan) throws Exception {
        zhangsan.send(21, INVITE);
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CallRingActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(CallRingActivity.class, next[0]).setup().get();
    }

    @Test
    public void ringScreenAnswersIntoTheCallOrRefuses() throws Exception {
        login("1002", "lisi", "李四");
        openChat();
        Client zhangsan = new Client("zhangsan");
        CallRingActivity ring = ring(zhangsan);
        assertEquals("张三", ((TextView) ring.findViewById(R.id.tv_call_name)).getText().toString());
        assertTrue(MyApplication.CALLRING);
        ring.findViewById(R.id.tv_call_answer).performClick();
        assertTrue(ring.isFinishing());
        TestServer.waitFor(VideoCallTest::inCall);
        MyApplication.getInstance().stopVoipServer();

        ring = ring(zhangsan);
        ring.findViewById(R.id.tv_call_refuse).performClick();
        assertTrue(ring.isFinishing());
        JsonObject refusal = zhangsan.data(22);
        assertEquals(2, refusal.get("type").getAsInt());
        assertEquals("1002", refusal.get("docid").getAsString());
        assertFalse(MyApplication.WINDOWFLOOD);
    }

    @Test
    public void noRingOrAlertWhileACallShows() throws Exception {
        login("1002", "lisi", "李四");
        SharedPreferencesHelper.getInstance().setOpenOneKeyNotificatonFunction(true);
        List<Object> seen = new ArrayList<>();
        TCPCommunicationService tcp = MyApplication.getInstance().getTcpService();
        tcp.registerPushRingDataListener(seen::add);
        tcp.registerPushDataListener(seen::add);
        ArrayList<OurDoctor> group = new ArrayList<>();
        MyApplication.getInstance().stratVoipServer(group, "501");
        TestServer.waitFor(VideoCallTest::inCall);

        new Client("zhangsan").send(21, INVITE);
        TestServer.waitFor(() -> seen.size() == 1);
        JsonObject alert = new JsonParser().parse("{\"meid\":502,\"docid\":1003,\"type\":123,\"content\":{\"noteid\":\"801\",\"notename\":\"林二\",\"note\":\"请立即到卒中中心\"}}").getAsJsonObject();
        server.tcp.pushToDoctor("1002", alert);
        TestServer.waitFor(() -> seen.size() == 2);
        assertNull(shadowOf(app).getNextStartedActivity());

        MyApplication.getInstance().stopVoipServer();
        server.tcp.pushToDoctor("1002", alert);
        TestServer.waitFor(() -> seen.size() == 3);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertMessaeActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Robolectric tests of the chat screen for emergency 501, run against the test server. They cover
 * sending text, recording voice, receiving another doctor's pushed message, paging older history,
 * and the long-press menu. Each test logs in, opens the chat, and uses TestServer.waitFor to run
 * the main looper until the list adapter or the server's stored messages reach the expected state.
 * The helpers at the top read the list and the last message the server stored for 501.
 */
package com.galsadex.mworkstation.chat;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.adapter.AidChatAdapter;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.activity.chat.VoiceMode;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgCreator;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.widget.AidChatMenuPopupWindow;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat of emergency 501 (seeded: a system message, one text of 李四, one of 张三). */
@RunWith(RobolectricTestRunner.class)
public class AidChatTest extends ChatTestBase {

    /**
     * Reads the adapter's count on every call, so the waitFor lambdas see updates as they happen.
     */
    private static int count(AidChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.rv_aid_chat)).getAdapter().getItemCount();
    }

    /**
     * Each item's text as the adapter renders it, in list order.
     */
    private static List<String> texts(AidChatActivity chat) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) chat.findViewById(R.id.rv_aid_chat)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            texts.add(AidChatAdapter.getShowText((SosMsg) adapter.getItem(i)));
        }
        return texts;
    }

    private JsonObject lastStored() {
        // The last element is taken as the message most recently stored, which is how the send
        // checks confirm what reached the server.
        List<JsonObject> msgs = server.state.messagesOf(501);
        return msgs.get(msgs.size() - 1);
    }

    @Test
    public void openShowsHistoryAndSendsText() {
        login("1001", "zhangsan", "张三");
        ActivityController<AidChatActivity> c = openChat();
        AidChatActivity chat = c.get();
        assertEquals("陈一", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // History loads asynchronously; the three seeded messages must all arrive before the
        // checks run.
        TestServer.waitFor(() -> count(chat) == 3);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) chat.findViewById(R.id.rv_aid_chat)).getAdapter();
        // The other doctor's text and one's own text are both type 101 but get different view
        // types: 101 and 10101.
        assertEquals(101, adapter.getItemViewType(1));
        assertEquals(10101, adapter.getItemViewType(2));
        // While the chat is shown, the app flags it as visible and records the open emergency;
        // pausing clears both, as checked at the end.
        assertTrue(MyApplication.aidShow);
        assertEquals(501, MyApplication.sosid);

        EditText edit = chat.findViewById(R.id.et_input);
        View send = chat.findViewById(R.id.tv_send);
        // The send button is hidden while the input is empty. Whitespace alone shows it, but
        // sending whitespace adds nothing, as the count staying at 3 shows.
        assertEquals(View.GONE, send.getVisibility());
        edit.setText("  ");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        idle();
        assertEquals(3, count(chat));

        edit.setText("血压90/60");
        send.performClick();
        idle();
        // The input is cleared at once on send, while the list and the server update
        // asynchronously.
        assertEquals("", edit.getText().toString());
        TestServer.waitFor(() -> count(chat) == 4 && "血压90/60".equals(lastStored().getAsJsonObject("content").get("note").getAsString()));

        c.pause();
        assertFalse(MyApplication.aidShow);
        assertEquals(0, MyApplication.sosid);
    }

    @Test
    public void holdToTalkSendsAVoiceMessage() throws Exception {
        login("1001", "zhangsan", "张三");
        AidChatActivity chat = openChat().get();
        chat.findViewById(R.id.iv_voice).performClick();
        idle();
        View record = chat.findViewById(R.id.btn_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Pressing down on the record button starts recording for this emergency right away.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(MyApplication.getInstance().getRecordServer().isRecording());
        assertEquals(501L, (long) MyApplication.getInstance().getRecordingEmergency().getID());
        // Held for over a second so the stored voice message reports a duration of at least 1.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(MyApplication.getInstance().getRecordServer().isRecording());
        assertNull(MyApplication.getInstance().getRecordingEmergency());
        // Type 103 is the voice message the release stored.
        TestServer.waitFor(() -> lastStored().get("type").getAsInt() == 103);
        assertTrue(lastStored().getAsJsonObject("content").get("second").getAsInt() >= 1);
    }

    /** The other doctor's message reaches the open chat and is not counted unread; once the chat is closed it is. */
    @Test
    public void pushForTheOpenChatIsShownNotCounted() throws Exception {
        login("1001", "zhangsan", "张三");
        MyApplication.getInstance().getAllEmergencyNotRead(null, true);
        ActivityController<AidChatActivity> c = openChat();
        TestServer.waitFor(() -> count(c.get()) == 3);
        Client lisi = new Client("lisi");
        SosMsg msg = SosMsgCreator.getInstance().createTextMsg(501, "心率120");
        // docid 1002 makes this the other doctor's message rather than one's own.
        msg.setDocid(1002);
        // Sent as packet type 32; a type-32 reply with errorCode 0 confirms the server accepted it
        // before the test waits on the chat.
        lisi.send(32, new Gson().toJson(msg));
        assertEquals(0, lisi.data(32).get("errorCode").getAsInt());
        TestServer.waitFor(() -> count(c.get()) == 4);
        assertEquals(0, MyApplication.getInstance().getEmergencyNotRead(501L));

        // After the chat is destroyed, the same message is sent again, and this time it raises the
        // unread count of 501 to 1.
        c.pause().stop().destroy();
        lisi.send(32, new Gson().toJson(msg));
        TestServer.waitFor(() -> MyApplication.getInstance().getEmergencyNotRead(501L) == 1);
    }

    /** 28 messages on the server: the chat opens with the newest 20, a pull-down puts the 8 before them on top. */
    @Test
    public void pullDownLoadsOlderMessages() {
        // Expected texts in server order: the three seeded messages plus 25 added ones, 28 in all.
        List<String> all = new ArrayList<>(Arrays.asList("张三创建了急救", "患者已到达抢救室", "准备心电图"));
        for (int i = 1; i <= 25; i++) {
            all.add("记录" + i);
            server.state.addMessage(501, new Gson().fromJson("{\"docid\":1002,\"type\":101,\"content\":{\"note\":\"记录" + i + "\"}}", JsonObject.class));
        }
        login("1001", "zhangsan", "张三");
        AidChatActivity chat = openChat().get();
        // subList(8, 28) is the newest 20 of the 28.
        TestServer.waitFor(() -> texts(chat).equals(all.subList(8, 28)));
        SwipeRefreshLayout refresh = chat.findViewById(R.id.srl_chat);
        // The listener is read from the layout's private field so the test can trigger a refresh
        // directly.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        refresh.setRefreshing(true);
        pull.onRefresh();
        TestServer.waitFor(() -> texts(chat).equals(all) && !refresh.isRefreshing());

        // Pointing HTTP at port 1 on localhost makes the next page request fail. A toast is shown,
        // refreshing stops, and the list keeps all 28 messages.
        SharedPreferencesHelper.getInstance().setNetConfig("127.0.0.1", "1", "1");
        NetConfig.updateBasePath();
        refresh.setRefreshing(true);
        pull.onRefresh();
        TestServer.waitFor(() -> "获取消息失败".equals(ShadowToast.getTextOfLatestToast()) && !refresh.isRefreshing());
        assertEquals(all, texts(chat));
    }

    /** The entries of the menu showing now, none when it is not shown. */
    private static List<String> items(AidChatActivity chat, AidChatMenuPopupWindow pop) {
        List<String> items = new ArrayList<>();
        // A null pop means the menu came from a long click, so Robolectric's latest popup is read;
        // otherwise only a menu that is showing is read.
        if (pop == null || pop.isShowing()) {
            RecyclerView rv = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_pop_menu);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                items.add((String) adapter.getItem(i));
            }
        }
        return items;
    }

    private static List<String> menu(AidChatActivity chat, SosMsg msg, VoiceMode mode) {
        AidChatMenuPopupWindow pop = new AidChatMenuPopupWindow(chat, msg, chat, mode);
        pop.show(chat.findViewById(R.id.rv_aid_chat));
        List<String> items = items(chat, pop);
        // Dismissed so that the next call's latest popup is its own.
        pop.dismiss();
        return items;
    }

    /**
     * The menu entries are tested against these inputs: message type, sender docid, and status.
     */
    private static SosMsg msg(int type, int docid, int status) {
        SosMsg msg = SosMsgCreator.getInstance().createTextMsg(501, "x");
        msg.setType(type);
        msg.setDocid(docid);
        msg.setStatus(status);
        return msg;
    }

    @Test
    public void menuItemsFollowTheMessage() {
        login("1001", "zhangsan", "张三");
        AidChatActivity chat = openChat().get();
        RecyclerView list = chat.findViewById(R.id.rv_aid_chat);
        TestServer.waitFor(() -> list.getChildCount() == 3);
        // a long press on my own sent text offers withdrawing it, which removes it here and tells the server
        long msgid = server.state.messagesOf(501).get(2).get("msgid").getAsLong();
        list.getChildAt(2).performLongClick();
        assertEquals(Arrays.asList("撤回", "复制", "删除"), items(chat, null));
        // Choosing withdraw removes the item here, and the server stores a type-109 message naming
        // the withdrawn msgid.
        chat.onChatMenuItemClicked(0, "撤回");
        assertEquals(2, count(chat));
        TestServer.waitFor(() -> lastStored().get("type").getAsInt() == 109);
        assertEquals(String.valueOf(msgid), lastStored().getAsJsonObject("content").get("noteid").getAsString());

        VoiceMode mode = new VoiceMode();
        // The other doctor's text offers copy and delete. One's own voice message with status -1
        // offers resend and delete. The other doctor's voice message offers earpiece play and
        // turning auto-play on.
        assertEquals(Arrays.asList("复制", "删除"), menu(chat, msg(101, 1002, 1), mode));
        assertEquals(Arrays.asList("重发", "删除"), menu(chat, msg(103, 1001, -1), mode));
        assertEquals(Arrays.asList("听筒播放", "开启自动播放"), menu(chat, msg(103, 1002, 1), mode));
        mode.setAutoPlay(true);
        mode.setPlayWithSpeaker(false);
        // After auto-play is turned on and the speaker is turned off, type 113 offers speaker play
        // and turning auto-play off. Types 200 and 102 get no menu at all.
        assertEquals(Arrays.asList("扬声器播放", "关闭自动播放"), menu(chat, msg(113, 1002, 1), mode));
        assertEquals(new ArrayList<String>(), menu(chat, msg(200, 1002, 1), mode));
        assertEquals(new ArrayList<String>(), menu(chat, msg(102, 1002, 1), mode));

        // reopened, by either doctor, the history shows the withdraw tip and not the withdrawn text
        List<String> history = Arrays.asList("张三创建了急救", "患者已到达抢救室", "张三撤回了一条消息");
        // Reopening reloads the history from the server, which now holds the withdraw tip in place
        // of the text.
        AidChatActivity mine = openChat().get();
        TestServer.waitFor(() -> texts(mine).equals(history));
        // After logging in as the other doctor, the same history is shown.
        login("1002", "lisi", "李四");
        AidChatActivity theirs = openChat().get();
        TestServer.waitFor(() -> texts(theirs).equals(history));
    }
}

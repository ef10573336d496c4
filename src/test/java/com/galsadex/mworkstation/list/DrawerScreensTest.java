/*
 * Drives the screens reached from the drawer: history, settings, advanced settings, feedback, use
 * help and protocol. ListTestBase logs in doctor 1001 against TestServer before each test. Each
 * test starts a screen with Robolectric, clicks its views and then waits through
 * TestServer.waitFor for the asynchronous result: loaded rows, a started activity, a toast or a
 * server record. History is checked twice, once fed by the server and once read from the database
 * after offline() has cut the network.
 */
package com.galsadex.mworkstation.list;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.FeedBackActivity;
import com.galsadex.mworkstation.activity.HistoryActivity;
import com.galsadex.mworkstation.activity.SettingsActivity;
import com.galsadex.mworkstation.activity.SettingsAdvancedActivity;
import com.galsadex.mworkstation.activity.UseHelpActivity;
import com.galsadex.mworkstation.activity.UseProtocolActivity;
import com.galsadex.mworkstation.database.manager.EmergencyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends ListTestBase {

    @Test
    public void historyShowsEndedEmergenciesAndFallsBackToTheDatabase() throws Exception {
        HistoryActivity a = start(HistoryActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_history);
        // rows waits until the adapter holds exactly one item and at least one child is laid out,
        // so getChildAt(0) below has a view.
        rows(rv, 1);
        // The loaded history row is also found in the history table, which queryEmergencys(true)
        // reads.
        assertEquals(1, EmergencyManager.queryEmergencys(true).size());
        assertFalse(rv.getChildAt(0).findViewById(R.id.ll_more).isShown());
        // The extra action panel starts hidden and expands after this click, so the check waits
        // instead of asserting at once.
        click(rv, 0, R.id.iv_show_more);
        TestServer.waitFor(() -> rv.getChildAt(0).findViewById(R.id.ll_more).isShown());
        click(rv, 0, R.id.tv_review_cases);
        assertTrue(started(a).getStringExtra("url").contains("&frompage=history"));

        // Emergency 31 joins the history table. With every request failing, the new screen can
        // only show the database rows: the stored one plus 31, two in all.
        store(true, 31);
        offline();
        rows((RecyclerView) start(HistoryActivity.class).findViewById(R.id.rv_history), 2);
    }

    @Test
    public void settingsRowsOpenAdvancedSettingsAndHelp() {
        SettingsActivity a = start(SettingsActivity.class);
        a.findViewById(R.id.tv_settings_advanced).performClick();
        // startedClass gives the short class name, which is relative to the package and so starts
        // with a dot.
        assertEquals(".activity.SettingsAdvancedActivity", startedClass(a));
        a.findViewById(R.id.tv_use_help).performClick();
        assertEquals(".activity.UseHelpActivity", startedClass(a));

        SettingsAdvancedActivity adv = start(SettingsAdvancedActivity.class);
        adv.findViewById(R.id.tv_one_key_notice).performClick();
        assertEquals(".activity.OneKeyNoticeLoopSettingActivity", startedClass(adv));
        adv.findViewById(R.id.tv_emergency_time).performClick();
        assertEquals(".activity.StartEmergencyTimeActivity", startedClass(adv));
        assertTrue(adv.findViewById(R.id.iv_left).isShown());
        adv.findViewById(R.id.iv_left).performClick();
        assertTrue(adv.isFinishing());
    }

    @Test
    public void feedbackNeedsTextThenReachesTheServer() {
        FeedBackActivity a = start(FeedBackActivity.class);
        a.findViewById(R.id.btn_submit).performClick();
        // An empty submit only shows the toast; the text is filled in after it.
        toast("请输入反馈内容");
        ((EditText) a.findViewById(R.id.et_feedback)).setText("列表刷新太慢");
        a.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after the request has been answered. The server's feedback
        // record then holds the text as the first entry's content.
        TestServer.waitFor(a::isFinishing);
        assertEquals("列表刷新太慢", TestServer.get().state.feedback().get(0).get("content").getAsString());
    }

    @Test
    public void useHelpShowsVersionOpensProtocolAndClearsCache() {
        UseHelpActivity a = start(UseHelpActivity.class);
        assertEquals("V1.0 版本", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        a.findViewById(R.id.ll_use_protocol).performClick();
        assertEquals(".activity.UseProtocolActivity", startedClass(a));

        // The protocol screen stays open after setup.
        assertFalse(start(UseProtocolActivity.class).isFinishing());

        // Emergency 41 goes into the current table, so clearing the cache has something to remove.
        store(false, 41);
        a.findViewById(R.id.ll_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("清除成功!");
        // After the confirmed clear, the current table is empty.
        assertEquals(0, EmergencyManager.queryEmergencys(false).size());
    }
}

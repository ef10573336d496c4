/*
 * Exercises the main emergency list while ListTestBase keeps doctor 1001 logged in. It covers the
 * list loading and storing rows, the push marker, the row action buttons, the create-type popup,
 * the drawer header and items, and the fallback to the database when offline. Pushes are fed
 * straight to receiverPushData as SosMsgList objects built by push(), so no TCP channel is
 * involved. Most checks wait through TestServer.waitFor, because loads, dialog and activity starts
 * land after the click returns.
 */
package com.galsadex.mworkstation.list;

import android.Manifest;
import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.PersonalInfoActivity;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.database.manager.PersonalInfoManager;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.PersonalInfo;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmergencyListScreenTest extends ListTestBase {

    @Test
    public void listLoadsStoresAndOpensRowActions() {
        final EmergencyListActivity a = start(EmergencyListActivity.class);
        final RecyclerView rv = a.findViewById(R.id.rv_main);
        // The server answers with two emergencies, and the screen also writes both into the
        // current table.
        rows(rv, 2);
        assertEquals(2, EmergencyManager.queryEmergencys(false).size());
        Emergency first = (Emergency) ((BaseQuickAdapter) rv.getAdapter()).getItem(0);
        // After loading, the first row is the open, expanded one.
        assertTrue(first.isOpen());

        // a push for an emergency not in the list marks no row; one for a row shows its @ marker
        a.receiverPushData(push(999));
        // Flushing the main looper lets any marker work for the unknown emergency 999 run before
        // the count is checked.
        idle();
        assertEquals(0, first.getAts());
        a.receiverPushData(push(first.getID()));
        // A push naming the first row's ID makes that row's @ marker visible; the view updates
        // later, so the check waits.
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_at).getVisibility() == View.VISIBLE);

        click(rv, 0, R.id.iv_bar_code);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The bar code dialog shows the row's account ID as its text.
        assertEquals(String.valueOf(first.getAccountID()), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.miache_code)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        click(rv, 0, R.id.tv_review_data);
        // The review URL is the row's test data URL followed by docid=1001 and the row's meid, the
        // same form that addParams builds in ListRulesTest.
        assertTrue(started(a).getStringExtra("url").startsWith(first.getTestDataUrl() + "?docid=1001&meid=" + first.getID()));

        a.findViewById(R.id.iv_dynamic_data).performClick();
        // The dynamic data button builds its URL with an empty meid.
        assertTrue(started(a).getStringExtra("url").contains("?docid=1001&meid=&OperatorID=1"));

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        TestServer.waitFor(() -> shadowOf(a.getApplication()).getLatestPopupWindow() != null);
        RecyclerView types = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_popup);
        // The popup lists the two create types; its second entry opens a URL carrying moduleid=2.
        rows(types, 2);
        types.getChildAt(1).performClick();
        assertTrue(started(a).getStringExtra("url").contains("&moduleid=2"));

        // Storage permissions are granted before the row click, whose expected result is the chat
        // screen.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rv.getChildAt(1).performClick();
        assertEquals(".activity.chat.AidChatActivity", startedClass(a));
    }

    @Test
    public void drawerHeaderShowsDoctorAndPersonalInfoReturnsIt() {
        final EmergencyListActivity a = start(EmergencyListActivity.class);
        NavigationView nav = a.findViewById(R.id.nav_view);
        final TextView name = nav.getHeaderView(0).findViewById(R.id.tv_name);
        // The drawer header fills its name after the screen starts, so the test waits for text
        // before comparing it with the cached personal info of 1001.
        TestServer.waitFor(() -> name.getText().length() > 0);
        PersonalInfo cached = PersonalInfoManager.queryPersonalInfo("1001");
        assertEquals(cached.getDocname(), name.getText().toString());

        nav.getHeaderView(0).findViewById(R.id.rl_title).performClick();
        // The header's title row starts PersonalInfoActivity. Building that screen from the
        // started intent and finishing it returns RESULT_OK with the personalInfo parcel.
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, started(a)).setup().get();
        info.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(cached.getDocname(), ((PersonalInfo) shadowOf(info).getResultIntent().getParcelableExtra("personalInfo")).getDocname());
    }

    @Test
    public void offlineListFallsBackToDatabase() throws Exception {
        // The network is cut before the screen starts, so its first load already fails.
        offline();
        EmergencyListActivity a = start(EmergencyListActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_main);
        toast("当前没有数据"); // screen and DB empty
        // Emergencies 11 and 12 are stored in the current table, and each getMedicalList(false)
        // call below reloads from the database.
        store(false, 11, 12);
        a.getMedicalList(false);
        rows(rv, 2); // screen empty: filled from the DB
        store(false, 13);
        a.getMedicalList(false);
        rows(rv, 3); // DB holds more than the screen: replaced
        a.getMedicalList(false); // same: unchanged
        // The count is taken only once the swipe refresh has stopped, so the third reload has
        // finished before the rows are counted.
        TestServer.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.emergency_list_swipe_refresh_l)).isRefreshing());
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    /**
     * Builds a type 101 message for emergency meid from doctor 1002, addressed through doclst to
     * doctor 1001.
     */
    private static SosMsgList push(long meid) {
        return new Gson().fromJson("{\"errorCode\":0,\"msglst\":[{\"meid\":" + meid + ",\"type\":101,\"docid\":1002,"
                + "\"content\":{\"note\":\"hi\"},\"doclst\":[{\"docid\":\"1001\"}]}]}", SosMsgList.class);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndClearCache() {
        EmergencyListActivity a = start(EmergencyListActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_main);
        rows(rv, 2);
        NavigationView nav = a.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: selecting items[i] must start screens[i]. The
        // notification item opens the settings screen.
        int[] items = {R.id.nav_history, R.id.nav_notification, R.id.nav_func_intro, R.id.nav_use_protocol, R.id.nav_feedback};
        String[] screens = {".activity.HistoryActivity", ".activity.SettingsActivity", ".activity.GuideActivity",
                ".activity.UseProtocolActivity", ".activity.FeedBackActivity"};
        for (int i = 0; i < items.length; i++) {
            a.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            assertEquals(screens[i], startedClass(a));
        }

        // Emergency 21 goes into the history table so the clear has history to remove.
        store(true, 21);
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_clear_cache));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("清除成功!");
        assertEquals(0, EmergencyManager.queryEmergencys(true).size());
        // The history table ends up empty, while the current table comes back to the two rows the
        // screen holds, which the test waits for.
        TestServer.waitFor(() -> EmergencyManager.queryEmergencys(false).size() == 2);
    }
}

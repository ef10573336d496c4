/*
 * Checks single list rules one at a time. MainAdapter keeps at most one row open, and the private
 * addParams builds row URLs, read through reflection. The polling and emergency-time settings
 * screens refuse incomplete input. ListTestBase supplies the logged-in doctor 1001 and the waits
 * for rows and toasts.
 */
package com.galsadex.mworkstation.list;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.OneKeyNoticeLoopSettingActivity;
import com.galsadex.mworkstation.activity.StartEmergencyTimeActivity;
import com.galsadex.mworkstation.activity.adapter.MainAdapter;
import com.galsadex.mworkstation.database.manager.CreateTypeItemManager;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest extends ListTestBase {

    @Test
    public void notifyChangedOpensOneRowAtATime() {
        List<Emergency> list = Arrays.asList(new Emergency(), new Emergency());
        MainAdapter adapter = new MainAdapter(list);
        // notifyChanged takes the new position, then the old one. Here (0, -1) opens row 0 when no
        // row was open.
        adapter.notifyChanged(0, -1);
        assertTrue(list.get(0).isOpen());
        // (1, 0) closes row 0 and opens row 1.
        adapter.notifyChanged(1, 0);
        assertFalse(list.get(0).isOpen());
        assertTrue(list.get(1).isOpen());
        // Passing the open row as both positions closes it.
        adapter.notifyChanged(1, 1);
        assertFalse(list.get(1).isOpen());
        // A new position of -1 opens nothing, and row 1 stays closed.
        adapter.notifyChanged(-1, 1);
        assertFalse(list.get(1).isOpen());
    }

    @Test
    public void addParamsAddsDtAndTypeOnlyWithEmergencyTimeSettings() throws Exception {
        EmergencyListActivity a = start(EmergencyListActivity.class);
        // addParams is private, so it is looked up by its exact parameter types (String, String,
        // int) and made accessible.
        Method addParams = EmergencyListActivity.class.getDeclaredMethod("addParams", String.class, String.class, int.class);
        addParams.setAccessible(true);
        // A create type for module 10 of doctor 1001, with an empty part between a and b in its BQ
        // ID list.
        CreateTypeItemEntity type = new Gson().fromJson("{\"moduleid\":10}", CreateTypeItemEntity.class);
        type.setDocid("1001");
        type.setBqId("a,,b");
        CreateTypeItemManager.insertOrUpDateCreateTypes(Collections.singletonList(type));
        // The arrival type is stored with code 2, which appears below as type=2.
        SharedPreferencesHelper.getInstance().setComeHospitalType("120送入", 2);

        // With the emergency time setting off, only docid, meid and OperatorID=1 are appended to
        // the base B.
        assertEquals("B?docid=1001&meid=12&OperatorID=1", addParams.invoke(a, "B", "12", 10));
        SharedPreferencesHelper.getInstance().setStartEmergencyTime(true);
        // With the setting on and module 10 stored, dt lists the BQ IDs with the empty part
        // dropped ("a,,b" gives [a, b]), and type carries the stored code 2.
        assertEquals("B?docid=1001&meid=12&OperatorID=1&dt=[a, b]&type=2", addParams.invoke(a, "B", "12", 10));
        // Module 0 has no stored create type, so neither dt nor type is added.
        assertEquals("B?docid=1001&meid=12&OperatorID=1", addParams.invoke(a, "B", "12", 0));
    }

    @Test
    public void pollingSettingNeedsAPeriod() {
        OneKeyNoticeLoopSettingActivity a = start(OneKeyNoticeLoopSettingActivity.class);
        EditText period = a.findViewById(R.id.et_number);
        // An empty period shows the hint toast and keeps the screen open.
        period.setText("");
        a.findViewById(R.id.tv_right).performClick();
        toast("请输入轮询间隔时间");
        assertFalse(a.isFinishing());
        // A value of eleven digits, larger than the int maximum 2147483647, also leaves the screen
        // open.
        period.setText("99999999999");
        a.findViewById(R.id.tv_right).performClick();
        assertFalse(a.isFinishing());
        // Pending main looper work is flushed before the valid value is tried.
        idle();
        period.setText("45");
        a.findViewById(R.id.tv_right).performClick();
        assertTrue(a.isFinishing());
        // A valid period finishes the screen and is stored as the polling period.
        assertEquals(45, SharedPreferencesHelper.getInstance().getPollingPeriodTime());
    }

    @Test
    public void emergencyTimeChecksArrivalTypeTypeAndBqId() {
        // The emergency time setting is turned on before the screen starts.
        SharedPreferencesHelper.getInstance().setStartEmergencyTime(true);
        final StartEmergencyTimeActivity a = start(StartEmergencyTimeActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_emergency_type);
        rows(rv, 2);
        // Each missing field is reported in turn: arrival type first, then emergency type, then BQ
        // ID. The next field is filled only after the previous hint.
        finish(a, "请选择来院方式");
        ((TextView) a.findViewById(R.id.tv_type_come_hospital)).setText("120送入");
        finish(a, "请选择急救类型");
        ((CheckBox) rv.getChildAt(0).findViewById(R.id.cb_type)).setChecked(true);
        finish(a, "请输入BQID数值");
        idle();
        ((EditText) rv.getChildAt(0).findViewById(R.id.et_bq_id)).setText("7,8");
        // With every field set, the finish click is handled asynchronously, so the test waits for
        // the screen to finish.
        a.findViewById(R.id.tv_finish).performClick();
        TestServer.waitFor(a::isFinishing);
        List<CreateTypeItemEntity> saved = CreateTypeItemManager.queryAllCreateType("1001");
        // Only the one checked type of the two rows is saved, carrying the entered BQ IDs.
        assertEquals(1, saved.size());
        assertEquals("7,8", saved.get(0).getBqId());
    }

    /**
     * One finish click must show the given hint and leave the screen open.
     */
    private static void finish(StartEmergencyTimeActivity a, String hint) {
        a.findViewById(R.id.tv_finish).performClick();
        toast(hint);
        assertFalse(a.isFinishing());
    }
}

/*
 * Checks the local store against the logged-in doctor held by SharedPreferencesHelper:
 * EmergencyManager keeps emergencies per doctor and history flag, MyApplication keeps unread
 * counts as the difference between message totals across loads, and CreateTypeItemManager with
 * CommonUtil decide which bq IDs and come-hospital type go into request parameters. Each test
 * starts from logIn as doctor 1001, and several steps change or clear the login mid-test to show
 * that queries follow it.
 */
package com.galsadex.mworkstation.data;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.database.manager.CreateTypeItemManager;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.database.util.DaoManager;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.utils.CommonUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local store the list, notices and settings rest on, through the first commit's managers. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance();

    @Before
    public void logIn() {
        sp.saveLogin("1001", "zhangsan", "x", "1", "中心医院", "张三", "1", false);
    }

    /**
     * Builds an emergency with only ID, createTime and message count set, the fields these tests
     * check.
     */
    private static Emergency emergency(long id, String createTime, long messages) {
        Emergency e = new Emergency();
        e.setID(id);
        e.setCreateTime(createTime);
        e.setMessages(messages);
        return e;
    }

    @Test
    public void emergenciesAreKeptPerDoctorAndHistoryFlag() {
        // Two active emergencies (flag false) and one history emergency (flag true), all stored
        // under doctor 1001 from logIn, as getCurrentDoctorId below confirms.
        EmergencyManager.insertEmergencys(Arrays.asList(emergency(1, "2026-01-01", 0), emergency(2, "2026-01-03", 0)), false);
        EmergencyManager.insertEmergencys(Collections.singletonList(emergency(3, "2026-01-02", 0)), true);

        // The plain query is checked by size only; order is asserted just for the paged query,
        // where ID 2, with the later createTime string, comes before ID 1.
        List<Emergency> active = EmergencyManager.queryEmergencys(false);
        assertEquals(2, active.size());
        assertEquals(Arrays.asList(3L), ids(EmergencyManager.queryEmergencys(true)));
        // paged query is newest first
        assertEquals(Arrays.asList(2L, 1L), ids(EmergencyManager.queryEmergencys(0, false)));
        assertEquals("1001", EmergencyManager.queryEmergency(1).getCurrentDoctorId());

        // another doctor sees none of them; logged out gives null, as the list's fallback expects
        sp.saveLogin("1002", "lisi", "x", "1", "中心医院", "李四", "1", false);
        assertTrue(EmergencyManager.queryEmergencys(false).isEmpty());
        assertNull(EmergencyManager.queryEmergency(1));
        // Once logged out the list query returns null rather than an empty list, so callers must
        // test for null.
        sp.clearLogin();
        assertNull(EmergencyManager.queryEmergencys(false));

        // clearing the cache leaves a usable, empty store
        sp.saveLogin("1001", "zhangsan", "x", "1", "中心医院", "张三", "1", false);
        // deleteCurrentSoss removes the given active list; dropDataBase then clears everything,
        // and the store must still take inserts: ID 4, inserted for doctor 1001 explicitly, is
        // seen by the logged-in 1001.
        assertTrue(EmergencyManager.deleteCurrentSoss(active));
        DaoManager.getInstance().dropDataBase();
        assertTrue(EmergencyManager.queryEmergencys(true).isEmpty());
        assertTrue(EmergencyManager.insertEmergency(emergency(4, "x", 0), false, "1001"));
        assertEquals(1, EmergencyManager.queryEmergencys(false).size());
    }

    /**
     * Copies IDs in list order, so assertions on the result check order as well as content.
     */
    private static List<Long> ids(List<Emergency> list) {
        Long[] out = new Long[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).getID();
        }
        return Arrays.asList(out);
    }

    @Test
    public void unreadCountsAreNewMessagesSinceTheLastLoad() {
        MyApplication app = MyApplication.getInstance();
        // On a load with true, each emergency's message total becomes its unread count: 7 gets 3,
        // 8 gets 0.
        app.getAllEmergencyNotRead(Arrays.asList(emergency(7, "t", 3), emergency(8, "t", 0)), true);
        assertEquals(3, app.getEmergencyNotRead(7L));
        assertEquals(0, app.getEmergencyNotRead(8L));

        // a push adds one; the chat opening resets it
        app.setEmergencyNotRead(7L, 1L);
        // A positive delta adds to the count (3 + 1 = 4), while -1 resets it to 0 rather than
        // subtracting one.
        assertEquals(4, app.getEmergencyNotRead(7L));
        app.setEmergencyNotRead(7L, -1L);
        assertEquals(0, app.getEmergencyNotRead(7L));

        // next load (e.g. network back): only what came since the stored count
        app.getAllEmergencyNotRead(Arrays.asList(emergency(7, "t", 5), emergency(8, "t", 1)), true);
        // Unread is the new total minus the total stored at the last load: 7 goes 5 - 3 = 2, 8
        // goes 1 - 0 = 1.
        assertEquals(2, app.getEmergencyNotRead(7L));
        assertEquals(1, app.getEmergencyNotRead(8L));
    }

    @Test
    public void bqIdsGoIntoRequestsOnlyWithEmergencyTimeOn() {
        // Splits on the ASCII comma, the full-width comma and the full-width semicolon; the
        // adjacent "，；" leaves an empty element between b and c.
        assertArrayEquals(new String[]{"a", "b", "", "c"}, CommonUtil.getBqIdArrayFromStr("a,b，；c"));

        CreateTypeItemEntity type = new CreateTypeItemEntity();
        type.setModuleid(1);
        type.setModulename("胸痛急救");
        type.setDocid("1001");
        // The bq IDs are stored with a space after the comma and come back in dt as "[11, 12]".
        type.setBqId("11, 12");
        CreateTypeItemManager.insertOrUpDateCreateTypes(Collections.singletonList(type));
        assertEquals(1, CreateTypeItemManager.queryModelId("1001", "胸痛急救").getModuleid());
        // queryModelId matches on both docid and module name, so another doctor gets null.
        assertNull(CreateTypeItemManager.queryModelId("1002", "胸痛急救"));

        HashMap<String, String> off = CommonUtil.addDtParams(new HashMap<String, String>(), 1);
        // With emergency time off, addDtParams adds no dt for type 1.
        assertFalse(off.containsKey("dt"));

        sp.setStartEmergencyTime(true);
        HashMap<String, String> noType = CommonUtil.addDtParams(new HashMap<String, String>(), 1);
        // With it on but no come-hospital type saved, dt is added and dtType left out.
        assertEquals("[11, 12]", noType.get("dt"));
        assertFalse(noType.containsKey("dtType"));

        sp.setComeHospitalType("自行来院", 2);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "accept");
        CommonUtil.addDtParams(params, 1);
        // The saved come-hospital value 2 becomes dtType "2", existing keys such as type are kept,
        // and type 2 instead of 1 gets no dt at all.
        assertEquals("2", params.get("dtType"));
        assertEquals("accept", params.get("type"));
        assertFalse(CommonUtil.addDtParams(new HashMap<String, String>(), 2).containsKey("dt"));

        // Deleting by doctor removes every create type saved for 1001.
        CreateTypeItemManager.deleteCreateType("1001");
        assertTrue(CreateTypeItemManager.queryAllCreateType("1001").isEmpty());
    }
}

package com.galsadex.mworkstation.data;

import android.os.Looper;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.EmergencyList;
import com.galsadex.mworkstation.entity.LoginEntity;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.http.HttpRequestManager;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HttpRequestManager through OkHttpClientManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private HttpRequestManager requests;

    /** Records what a callback got and on which thread. */
    static class Got<T> extends OkHttpClientManager.ResultCallback<T> {
        volatile boolean done;
        volatile T response;
        volatile Exception error;
        volatile boolean onMain;

        @Override
        public void onError(Request request, Exception e) {
            error = e;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onResponse(T r) {
            response = r;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Got<T> await() {
            TestServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    @Before
    public void setUp() {
        TestServer.configure().state.reset();
        requests = MyApplication.getInstance().getRequestManager();
    }

    private static HashMap<String, String> login(String user, String password) {
        HashMap<String, String> p = new HashMap<>();
        p.put("strDoctorName", user);
        p.put("strPassword", password);
        return p;
    }

    @Test
    public void loginChecksThePassword() {
        Got<LoginEntity> right = new Got<LoginEntity>() {
        };
        // the app sends the md5 of the password
        requests.Login(login("zhangsan", "e10adc3949ba59abbe56e057f20f883e"), right);
        right.await();
        assertTrue(right.onMain);
        assertEquals(0, right.response.getErrorCode());
        assertEquals("1001", right.response.getDocid());
        assertEquals("1", right.response.getHospitalid());
        assertEquals("张三", right.response.getNickname());

        Got<LoginEntity> wrong = new Got<LoginEntity>() {
        };
        requests.Login(login("zhangsan", "e10adc3949ba59abbe56e057f20f883f"), wrong);
        assertEquals(2, wrong.await().response.getErrorCode());
        Got<LoginEntity> nobody = new Got<LoginEntity>() {
        };
        requests.Login(login("nobody", "x"), nobody);
        assertEquals(1, nobody.await().response.getErrorCode());
    }

    @Test
    public void emergencyListIsParsedAndDeliveredOffTheMainThread() {
        HashMap<String, String> p = new HashMap<>();
        p.put("IsHistory", "1");
        p.put("UserID", "1001");
        Got<EmergencyList> active = new Got<EmergencyList>() {
        };
        requests.getEmergencyList(p, active);
        active.await();
        // GetMedicalListForApp's callback does DB work, so it is not posted to the main thread
        assertFalse(active.onMain);
        List<Long> ids = new ArrayList<>();
        for (Emergency e : active.response.getResult()) {
            ids.add(e.getID());
        }
        assertTrue(ids.contains(501L) && ids.contains(502L) && !ids.contains(401L) && !ids.contains(601L));
        Emergency first = active.response.getResult().get(0);
        assertNotNull(first.getMessages());
        assertTrue(first.getFirstaidCaseUrl().startsWith(NetConfig.getBasePath() + "pages/"));

        p.put("IsHistory", "0");
        Got<EmergencyList> history = new Got<EmergencyList>() {
        };
        requests.getEmergencyList(p, history);
        assertEquals(Long.valueOf(401), history.await().response.getResult().get(0).getID());
    }

    @Test
    public void chatHistoryPathsWithSlipsStillReachTheServer() {
        HashMap<String, String> p = new HashMap<>();
        p.put("meid", "501");
        p.put("docid", "1001");
        Got<SosMsgList> latest = new Got<SosMsgList>() {
        };
        // "//AppService/.../GetLatestSosMsgList " (double slash, trailing space)
        requests.getSosmsgList(p, "newwork_load", latest);
        SosMsgList list = latest.await().response;
        assertTrue(list.exist());
        assertEquals(Long.valueOf(501), list.getMsglst().get(0).getMeid());
        assertEquals("患者已到达抢救室", list.getMsglst().get(1).getContentText());
    }

    @Test
    public void failuresReachOnError() {
        Got<String> notFound = new Got<String>() {
        };
        OkHttpClientManager.getInstance().postAsyn(NetConfig.getBasePath() + "AppService/x.asmx/NoSuchService", notFound, new HashMap<String, String>(), false);
        notFound.await();
        assertNotNull(notFound.error);
        assertTrue(notFound.onMain);

        // a body that does not fit the callback's type
        Got<List<String>> badJson = new Got<List<String>>() {
        };
        requests.getCreateTypes(new HashMap<String, String>(), badJson);
        assertNotNull(badJson.await().error);
        assertNull(badJson.response);

        // nothing listening
        NetConfig.setBasePath("http://127.0.0.1:1/");
        Got<EmergencyList> refused = new Got<EmergencyList>() {
        };
        requests.getEmergencyList(new HashMap<String, String>(), refused);
        assertNotNull(refused.await().error);
    }
}

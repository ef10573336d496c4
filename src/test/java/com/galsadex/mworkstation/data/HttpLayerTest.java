/*
 * Calls the app's HttpRequestManager, and OkHttpClientManager directly, against the test server
 * and records each callback's outcome in a Got. Every anonymous ResultCallback ends in Got.set,
 * which also notes whether it ran on the main looper, and the test then blocks in await until done
 * turns true before asserting. setUp resets the server's state and fetches the request manager
 * from MyApplication, so each test begins from the server's initial data. The cases cover login
 * results, parsing of the emergency list and chat history, which thread callbacks run on, and the
 * three ways a request can fail.
 */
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

    /** What a callback got and on which thread (the callbacks themselves must subclass ResultCallback directly). */
    static class Got<T> {
        /**
         * The fields are volatile because set may run on another thread than the one polling done
         * in await.
         */
        volatile boolean done;
        volatile T response;
        volatile Exception error;
        volatile boolean onMain;

        void set(T r, Exception e) {
            response = r;
            error = e;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            // done is written last, so a reader that sees it true also sees the response, error
            // and onMain written before it.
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

    /**
     * Typed factories keep each anonymous subclass's type argument concrete; both methods end in
     * got.set, with the error or the response left null.
     */
    private static OkHttpClientManager.ResultCallback<LoginEntity> login(final Got<LoginEntity> got) {
        return new OkHttpClientManager.ResultCallback<LoginEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                got.set(null, e);
            }

            @Override
            public void onResponse(LoginEntity r) {
                got.set(r, null);
            }
        };
    }

    private static OkHttpClientManager.ResultCallback<EmergencyList> list(final Got<EmergencyList> got) {
        return new OkHttpClientManager.ResultCallback<EmergencyList>() {
            @Override
            public void onError(Request request, Exception e) {
                got.set(null, e);
            }

            @Override
            public void onResponse(EmergencyList r) {
                got.set(r, null);
            }
        };
    }

    @Before
    public void setUp() {
        // Resetting the server state means counts and lists asserted below start from the same
        // initial data in every test.
        TestServer.configure().state.reset();
        requests = MyApplication.getInstance().getRequestManager();
    }

    /**
     * Builds the form fields the login service reads: strDoctorName and strPassword.
     */
    private static HashMap<String, String> login(String user, String password) {
        HashMap<String, String> p = new HashMap<>();
        p.put("strDoctorName", user);
        p.put("strPassword", password);
        return p;
    }

    @Test
    public void loginChecksThePassword() {
        Got<LoginEntity> right = new Got<>();
        // the app sends the md5 of the password
        requests.Login(login("zhangsan", "e10adc3949ba59abbe56e057f20f883e"), login(right));
        right.await();
        // The login callback is posted to the main looper, unlike the emergency list's below.
        assertTrue(right.onMain);
        assertEquals(0, right.response.getErrorCode());
        assertEquals("1001", right.response.getDocid());
        assertEquals("1", right.response.getHospitalid());
        assertEquals("张三", right.response.getNickname());

        Got<LoginEntity> wrong = new Got<>();
        requests.Login(login("zhangsan", "e10adc3949ba59abbe56e057f20f883f"), login(wrong));
        // A hash differing only in its last character gives errorCode 2, and an unknown user gives
        // errorCode 1, both through onResponse rather than onError.
        assertEquals(2, wrong.await().response.getErrorCode());
        Got<LoginEntity> nobody = new Got<>();
        requests.Login(login("nobody", "x"), login(nobody));
        assertEquals(1, nobody.await().response.getErrorCode());
    }

    @Test
    public void emergencyListIsParsedAndDeliveredOffTheMainThread() {
        HashMap<String, String> p = new HashMap<>();
        // With IsHistory "1" the server returns the current list: 501 and 502 are in it, 401 and
        // 601 are not; "0" below returns the history list with 401 first.
        p.put("IsHistory", "1");
        p.put("UserID", "1001");
        Got<EmergencyList> active = new Got<>();
        requests.getEmergencyList(p, list(active));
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
        // Messages are filled in, and the case URL is built on NetConfig's base path followed by
        // "pages/".
        assertTrue(first.getFirstaidCaseUrl().startsWith(NetConfig.getBasePath() + "pages/"));

        p.put("IsHistory", "0");
        Got<EmergencyList> history = new Got<>();
        requests.getEmergencyList(p, list(history));
        assertEquals(Long.valueOf(401), history.await().response.getResult().get(0).getID());
    }

    @Test
    public void chatHistoryPathsWithSlipsStillReachTheServer() {
        HashMap<String, String> p = new HashMap<>();
        p.put("meid", "501");
        p.put("docid", "1001");
        final Got<SosMsgList> latest = new Got<>();
        // "//AppService/.../GetLatestSosMsgList " (double slash, trailing space)
        requests.getSosmsgList(p, "newwork_load", new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {
                latest.set(null, e);
            }

            @Override
            public void onResponse(SosMsgList r) {
                latest.set(r, null);
            }
        });
        SosMsgList list = latest.await().response;
        // The server's answer must exist and hold the messages in order: the first for emergency
        // 501, the second with this text.
        assertTrue(list.exist());
        assertEquals(Long.valueOf(501), list.getMsglst().get(0).getMeid());
        assertEquals("患者已到达抢救室", list.getMsglst().get(1).getContentText());
    }

    @Test
    public void failuresReachOnError() {
        final Got<String> notFound = new Got<>();
        // An unknown service fails at the server; the failure still reaches onError, on the main
        // thread, with an exception set.
        OkHttpClientManager.getInstance().postAsyn(NetConfig.getBasePath() + "AppService/x.asmx/NoSuchService", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                notFound.set(null, e);
            }

            @Override
            public void onResponse(String r) {
                notFound.set(r, null);
            }
        }, new HashMap<String, String>(), false);
        notFound.await();
        assertNotNull(notFound.error);
        assertTrue(notFound.onMain);

        // a body that does not fit the callback's type
        final Got<List<String>> badJson = new Got<>();
        // The create-types body cannot be parsed as List<String>, so the parse failure comes
        // through onError with a null response instead of through onResponse.
        requests.getCreateTypes(new HashMap<String, String>(), new OkHttpClientManager.ResultCallback<List<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                badJson.set(null, e);
            }

            @Override
            public void onResponse(List<String> r) {
                badJson.set(r, null);
            }
        });
        assertNotNull(badJson.await().error);
        assertNull(badJson.response);

        // nothing listening
        NetConfig.setBasePath("http://127.0.0.1:1/");
        // Port 1 on loopback refuses the connection, so the request fails before any response and
        // onError gets the exception.
        Got<EmergencyList> refused = new Got<>();
        requests.getEmergencyList(new HashMap<String, String>(), list(refused));
        assertNotNull(refused.await().error);
    }
}

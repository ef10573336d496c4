package com.galsadex.mworkstation.entry;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.GuideActivity;
import com.galsadex.mworkstation.activity.LoginActivity;
import com.galsadex.mworkstation.activity.SplashActivity;
import com.galsadex.mworkstation.activity.web.WebUtil;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Through the screens: splash routing, guide, login, logout, update check. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @After
    public void tearDown() {
        TestServer.get().update.offer(null);
        // the app of a finished test keeps its TCP session; a later login of the same doctor would kick it
        if (MyApplication.getInstance().getTcpService() != null) {
            MyApplication.getInstance().getTcpService().logout();
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the splash for its 2 s and returns the intent it started. */
    private static Intent splash() {
        Activity splash = start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static LoginActivity fillLogin(Intent intent, StubServer s, String user, String password) {
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.et_port)).setText(String.valueOf(s.httpPort()));
        ((EditText) login.findViewById(R.id.et_tcp_port)).setText(String.valueOf(s.tcpPort()));
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the login screen and returns the screen it opened. */
    private static Intent logIn(StubServer s) {
        final LoginActivity login = fillLogin(new Intent(), s, "zhangsan", "123456");
        TestServer.waitFor(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** The address of the case record that the list opens for an emergency. */
    private static String caseUrl() {
        Emergency e = new Emergency();
        e.setID(501L);
        e.setFirstaidCaseUrl("http://127.0.0.1/case.html");
        WebUtil.startFirstaidCase(RuntimeEnvironment.getApplication(), e, WebUtil.FromPage.MAIN);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void splashRoutesToGuideThenLoginThenList() {
        StubServer s = TestServer.configure();
        // fresh install: the guide, which records the version and goes on to login
        Intent next = splash();
        assertEquals(GuideActivity.class.getName(), target(next));
        GuideActivity guide = start(GuideActivity.class, next);
        guide.findViewById(R.id.btn_guide_start).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(LoginActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
        assertFalse(SharedPreferencesHelper.getInstance().isNewVersion());

        // the same version again, not logged in: login
        assertEquals(LoginActivity.class.getName(), target(splash()));

        // configured and logged in: the list
        logIn(s);
        assertEquals(EmergencyListActivity.class.getName(), target(splash()));

        // the drawer's function intro only shows the guide and returns
        GuideActivity intro = start(GuideActivity.class, new Intent().putExtra("fromIntro", true));
        intro.findViewById(R.id.btn_guide_start).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheDoctorAndOpensTheList() {
        StubServer s = TestServer.configure();
        Intent next = logIn(s);
        assertEquals(EmergencyListActivity.class.getName(), target(next));
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        assertTrue(helper.isLogin());
        assertTrue(helper.isNetConfig());
        assertEquals("1001", helper.getDocid());
        assertEquals("zhangsan", helper.getDocName());
        assertEquals("e10adc3949ba59abbe56e057f20f883e", helper.getPassword());
        assertEquals("1", helper.getHospitalId());
        assertEquals("中心医院", helper.getHospitalName());
        assertEquals("张三", helper.getNickname());
        assertEquals(String.valueOf(s.tcpPort()), helper.getTcpPort());
        assertTrue(caseUrl().contains("&isWarkman=no&"));
        // the TCP channel logs in with what was stored
        TestServer.waitFor(() -> s.tcp.isLoggedIn("1001"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsStay() {
        StubServer s = TestServer.configure();
        LoginActivity login = fillLogin(new Intent(), s, "zhangsan", "");
        shadowOf(Looper.getMainLooper()).idle();
        final String empty = RuntimeEnvironment.getApplication().getString(R.string.login_user_empty);
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        final LoginActivity wrong = fillLogin(new Intent(), s, "zhangsan", "wrong");
        TestServer.waitFor(() -> !empty.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(SharedPreferencesHelper.getInstance().isLogin());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        StubServer s = TestServer.configure();
        EmergencyListActivity list = start(EmergencyListActivity.class, logIn(s));
        TestServer.waitFor(() -> s.tcp.isLoggedIn("1001"));
        list.findViewById(R.id.btn_logout).performClick();
        TestServer.waitFor(() -> list.isFinishing());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), target(next));
        assertTrue(next.getBooleanExtra("fromLogout", false));
        assertFalse(SharedPreferencesHelper.getInstance().isLogin());
        TestServer.waitFor(() -> !s.tcp.isLoggedIn("1001"));
        // the login screen shows the stored server address and user name
        LoginActivity login = start(LoginActivity.class, next);
        assertEquals(String.valueOf(s.httpPort()), ((EditText) login.findViewById(R.id.et_port)).getText().toString());
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
        // a doctor whom the server marks as a warkman opens case records as one
        final LoginActivity other = fillLogin(next, s, "zhaoliu", "654321");
        TestServer.waitFor(() -> other.isFinishing());
        assertTrue(caseUrl().contains("&isWarkman=yes&"));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        StubServer s = TestServer.configure();
        s.update.offer("1.1");
        logIn(s);
        Application app = RuntimeEnvironment.getApplication();
        // the splash fetches the version path and the update info into the files dir
        Intent next = splash();
        final File info = new File(app.getFilesDir(), "updateinfo.xml");
        TestServer.waitFor(() -> info.exists() && new String(Files.readAllBytes(info.toPath()), "UTF-8").contains("</info>"));
        EmergencyListActivity screen = start(EmergencyListActivity.class, next);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Constant's folders were fixed when it first loaded (maybe in an earlier test, with another temp storage),
        // and FileProvider keeps its roots from its first use: line both up with this test's storage
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.FILE_DIR).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the apk goes to the installer through the FileProvider
        final Intent[] install = new Intent[1];
        TestServer.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.galsadex.mworkstation.fileprovider", install[0].getData().getAuthority());
        assertFalse(screen.isFinishing());
    }
}

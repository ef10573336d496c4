/*
 * The start command (see README): starts the stand-in server from stubs/server on this machine, points the app's
 * server setting at it, then starts the app in Robolectric (its host) from the launcher activity through
 * MyApplication, lets the splash route on and prints each screen that shows with its visible texts; on the guide it
 * taps the start button as a new user would. With -Dlogin=NAME:PASSWORD it then logs in on the login screen the same
 * way. The last screen is saved as a PNG to target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp [-Dlogin=zhangsan:123456]
 */
package com.galsadex.mworkstation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsadex.mworkstation.activity.GuideActivity;
import com.galsadex.mworkstation.activity.LoginActivity;
import com.galsadex.mworkstation.activity.SplashActivity;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static StubServer server;

    /** Starts the server (once), points the app at it, launches SplashActivity and returns the screen it routes to. */
    public static Activity launch() throws Exception {
        if (server == null) {
            server = StubServer.start(0, 0);
        }
        SharedPreferencesHelper.getInstance().setNetConfig("127.0.0.1", String.valueOf(server.httpPort()), String.valueOf(server.tcpPort()));
        NetConfig.updateBasePath();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return next(splash);
    }

    /** The screen that the given one started last, brought up; the given one when it started none. */
    private static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The texts of the visible TextViews (buttons and fields included), in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("texts: " + visibleTexts(screen.getWindow().getDecorView()));
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        print(screen);
        if (screen instanceof GuideActivity) {
            screen.findViewById(R.id.btn_guide_start).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            screen = next(screen);
            print(screen);
        }
        String login = System.getProperty("login");
        if (login != null && screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.et_user_name)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.et_password)).setText(login.substring(login.indexOf(':') + 1));
            screen.findViewById(R.id.btn_login).performClick();
            for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            screen = next(screen);
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            print(screen);
        }
        View root = screen.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }
}

/*
 * Checks how AppManager's activity stack follows BaseActivity lifecycle callbacks. It uses two
 * minimal BaseActivity subclasses whose screen is the loading dialog's layout. The first test
 * shows that an activity is not on top during its own onCreate, becomes top once resumed, and
 * hands top back to the previous screen when destroyed. The second adds an EmergencyListActivity
 * by hand and checks which activities removeAllExceptMainAnd and finishAllActivity finish. The
 * third shows the loading dialog and hides it from a worker thread.
 */
package com.galsadex.mworkstation.shell;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.galsadex.mworkstation.AppManager;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.BaseActivity;
import com.galsadex.mworkstation.activity.EmergencyListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AppManager's activity stack as BaseActivity drives it, and BaseActivity's loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShellStackTest {

    /**
     * Smallest concrete BaseActivity; getViewLayout only needs an existing layout, so the loading
     * dialog's layout is reused.
     */
    public static class FirstActivity extends BaseActivity {
        @Override
        protected int getViewLayout() {
            return R.layout.loading_dialog;
        }
    }

    public static class SecondActivity extends FirstActivity {
        /**
         * Read right after super.onCreate, this records what AppManager reports as top while this
         * activity is still being created.
         */
        Activity topDuringCreate;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            topDuringCreate = AppManager.getInstance().getTopActivity();
        }
    }

    private static Activity top() {
        return AppManager.getInstance().getTopActivity();
    }
    @Test
    public void topIsTheShowingActivityUntilTheNewOneResumes() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertSame(first, top());

        // As AlertMessaeActivity reads it in onCreate: the screen in front, not itself.
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).create();
        assertSame(first, second.get().topDuringCreate);
        second.start().resume();
        assertSame(second.get(), top());

        second.pause().stop().destroy();
        // Destroying the second activity takes it off the stack, so top falls back to the first.
        assertSame(first, top());
    }

    @Test
    public void removeAllExceptMainAndKeepsTheMainListAndTheGivenScreen() {
        // Only built, never created, so the activity is added to AppManager by hand.
        EmergencyListActivity main = Robolectric.buildActivity(EmergencyListActivity.class).get();
        AppManager.getInstance().addActivity(main);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class).setup().get();

        AppManager.getInstance().removeAllExceptMainAnd(SecondActivity.class);
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing() || main.isFinishing());

        AppManager.getInstance().finishAllActivity();
        assertTrue(second.isFinishing() && main.isFinishing());
        // Removes the manually added main activity so the shared AppManager singleton does not
        // carry it into later tests.
        AppManager.getInstance().removeActivity(main);
    }

    @Test
    public void loadingDialogShowsTheTextAndHidesFromAnyThread() throws Exception {
        final FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        activity.hideDialog(); // nothing showing: no-op
        activity.showDialog("正在处理中...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在处理中...", ((TextView) dialog.findViewById(R.id.tv_loading_message)).getText().toString());

        // Send results arrive off the main thread (NoticeActivity).
        Thread worker = new Thread(activity::hideDialog);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

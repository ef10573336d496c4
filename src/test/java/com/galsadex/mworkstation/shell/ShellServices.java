package com.galsadex.mworkstation.shell;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.galsadex.mworkstation.TestServer;
import com.galsadex.mworkstation.record.AudioServer;
import com.galsadex.mworkstation.server.GrayService;
import com.galsadex.mworkstation.server.VoipFloatService;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates no service on bindService: this hands MyApplication's bindings real services
 * (its connections rebind until they get one). Call before the main looper first runs.
 */
final class ShellServices {
    private ShellServices() {
    }

    static void bind() {
        TestServer.configure();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : new Class[]{AudioServer.class, GrayService.class, TCPCommunicationService.class, VoipFloatService.class}) {
            Service s = Robolectric.setupService(c);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), s.onBind(new Intent(app, c)));
        }
    }
}

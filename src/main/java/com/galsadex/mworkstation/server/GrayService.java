/*
 * Bare service that returns START_STICKY from every start and a binder that hands out the instance
 * itself; it does no other work.
 */
package com.galsadex.mworkstation.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 保活服务：MyApplication既绑定又启动它；被系统杀死后由START_STICKY重新启动
 */
public class GrayService extends Service {

    public class LocalBinder extends Binder {
        public GrayService getService() {
            return GrayService.this;
        }
    }

    private final LocalBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so a sticky restart with a null intent is harmless.
        return START_STICKY;
    }
}

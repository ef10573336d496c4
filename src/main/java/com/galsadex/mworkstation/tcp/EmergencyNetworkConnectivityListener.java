/*
 * Watches the connectivity broadcast and tells registered callbacks when the active network
 * changes between connected and disconnected. The last known state is kept in mAvailable, so
 * repeated broadcasts for the same state are swallowed. startListening and stopListening register
 * and unregister the receiver at most once each, however many times they are called.
 */
package com.galsadex.mworkstation.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络监听：网络连上或断开时通知注册的回调
 */
public class EmergencyNetworkConnectivityListener {

    public interface NetStatuscallback {
        void networkAvailable(int netType);

        void networkError();
    }

    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    private final List<NetStatuscallback> mCallbacks = new ArrayList<>();
    /**
     * Null until the first broadcast, so that the first broadcast always notifies the callbacks,
     * whatever the state.
     */
    private Boolean mAvailable;
    private boolean mListening;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the current active network instead of the broadcast's extras; connected counts
            // as available, and anything else, including no active network, counts as an error.
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            boolean available = info != null && info.isConnected();
            // 只通知状态变化
            if (mAvailable != null && mAvailable == available) {
                return;
            }
            mAvailable = available;
            NetStatuscallback[] callbacks;
            synchronized (mCallbacks) {
                // Snapshot under the lock, so a callback can unregister itself during
                // notification.
                callbacks = mCallbacks.toArray(new NetStatuscallback[mCallbacks.size()]);
            }
            for (NetStatuscallback callback : callbacks) {
                if (available) {
                    // info is non-null here because available requires it; the type is one of
                    // ConnectivityManager's TYPE_ constants.
                    callback.networkAvailable(info.getType());
                } else {
                    callback.networkError();
                }
            }
        }
    };

    public EmergencyNetworkConnectivityListener(Context context) {
        this.mContext = context;
        this.mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The flag stops a second call from registering the receiver twice, and stops stopListening
     * from unregistering a receiver that was never registered, which Android rejects with an
     * exception.
     */
    public synchronized void startListening() {
        if (!mListening) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mListening = true;
        }
    }

    public synchronized void stopListening() {
        if (mListening) {
            mContext.unregisterReceiver(mReceiver);
            mListening = false;
        }
    }

    /**
     * Queries the live state, so the result does not depend on whether listening has started.
     */
    public boolean networkIsAvailable() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void registerNetCallBack(NetStatuscallback callback) {
        synchronized (mCallbacks) {
            // Null and duplicate callbacks are ignored.
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void unregisterNetCallBack(NetStatuscallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }
}

/*
 * Process-wide holder for the TCP service and for the listeners that receive send results.
 * DataSender calls notifySendDataResult from its network threads. getTcp returns null until setTcp
 * has been called. Registration, removal and the snapshot taken for notification all share the
 * list's lock.
 */
package com.galsadex.mworkstation.tcp;

import com.galsadex.mworkstation.entity.chat.SosMsgList;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有 TCP 服务，向监听分发发送数据的结果（回调不在主线程）
 */
public class DataSendHelper {
    private static DataSendHelper instance;
    private TCPCommunicationService mTcp;
    private final List<SendDataListener> mListeners = new ArrayList<>();

    public interface SendDataListener {
        void sendDataResult(SosMsgList sosMsgList);
    }

    /**
     * Created lazily under the class lock, so all threads share the same instance.
     */
    public static synchronized DataSendHelper getInstance() {
        if (instance == null) {
            instance = new DataSendHelper();
        }
        return instance;
    }

    public void setTcp(TCPCommunicationService tcp) {
        this.mTcp = tcp;
    }

    public TCPCommunicationService getTcp() {
        return mTcp;
    }

    public void registerSendDataListener(SendDataListener l) {
        synchronized (mListeners) {
            // Null and duplicate listeners are ignored, so each registered listener gets every
            // result exactly once.
            if (l != null && !mListeners.contains(l)) {
                mListeners.add(l);
            }
        }
    }

    public void unregisterSendDataListener(SendDataListener l) {
        synchronized (mListeners) {
            mListeners.remove(l);
        }
    }

    /**
     * 监听可在回调中解除注册，所以遍历副本
     */
    void notifySendDataResult(SosMsgList result) {
        SendDataListener[] listeners;
        synchronized (mListeners) {
            // The lock is released before the callbacks run, so a listener can register or
            // unregister from inside sendDataResult without deadlock or a concurrent-modification
            // error.
            listeners = mListeners.toArray(new SendDataListener[mListeners.size()]);
        }
        for (SendDataListener l : listeners) {
            l.sendDataResult(result);
        }
    }
}

/*
 * Owns one TCP connection to the configured server and moves packets over it. sendPacket only
 * queues; a single daemon thread writes queued packets in order and opens the socket when needed.
 * receivePacket starts a daemon reader that splits the stream into packets using their length
 * field. Which socket is current is shared state: connect, drop, reset and the reader agree on it
 * through the object's lock, and a reader whose socket is no longer current reports no failure.
 */
package com.galsadex.mworkstation.tcp;

import android.util.Log;

import com.galsadex.mworkstation.config.NetConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP 收发：连接 NetConfig 的服务器地址与 tcp 端口，发送线程按顺序写包，
 * 读取线程每读到一个完整的包回调一次
 */
public class EmergencySockPacketTransmitter {
    private static final String TAG = EmergencySockPacketTransmitter.class.getSimpleName();

    private EmergencyPacketRequester mRequester;
    /**
     * Unbounded queue, so offer always succeeds and sendPacket never blocks.
     */
    private final LinkedBlockingQueue<byte[]> mSendQueue = new LinkedBlockingQueue<>();
    private Thread mSendThread;
    private Socket mSocket;
    // 正在读取的连接
    private Socket mReadingSocket;

    public void registerRequester(EmergencyPacketRequester requester) {
        this.mRequester = requester;
    }

    /**
     * 启动发送线程，没有连接时先建立连接
     */
    public synchronized void initsendTask() {
        // Only the first call creates the thread; later calls return without starting another.
        if (mSendThread != null) {
            return;
        }
        mSendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    byte[] packet;
                    try {
                        // take blocks until a packet arrives, and only an interrupt ends the loop.
                        packet = mSendQueue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    int errcode = 0;
                    try {
                        // Any exception, including a failed connect or a port string that does not
                        // parse, becomes errcode -1. The loop then moves on to the next packet, so
                        // the failed one is not retried.
                        write(connect(), packet);
                    } catch (Exception e) {
                        Log.e(TAG, "send failed: " + e);
                        errcode = -1;
                    }
                    // The callback runs on this send thread.
                    if (mRequester != null) {
                        mRequester.onPacketSent(errcode);
                    }
                }
            }
        }, TAG + "-send");
        mSendThread.setDaemon(true);
        mSendThread.start();
    }

    public void sendPacket(byte[] packet) {
        mSendQueue.offer(packet);
    }

    private Socket connect() throws IOException {
        // connect is called only from the send thread, so two connects never overlap. The attempt
        // itself runs outside the lock, so a slow connect, bounded by TCP_TIMEOUT, does not block
        // receivePacket, reset or drop.
        synchronized (this) {
            if (mSocket != null) {
                return mSocket;
            }
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(NetConfig.getBASEPATHIP(),
                    Integer.parseInt(NetConfig.getBaseTcpPort())), TCPCommunicationService.TCP_TIMEOUT);
        } catch (IOException | RuntimeException e) {
            // A failed attempt closes the unconnected socket and rethrows; mSocket stays null, so
            // the next packet tries again.
            socket.close();
            throw e;
        }
        synchronized (this) {
            mSocket = socket;
        }
        return socket;
    }

    private void write(Socket socket, byte[] packet) throws IOException {
        try {
            // Locking on the socket stops the send thread and socketSurvival from interleaving the
            // bytes of two packets.
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(packet);
                out.flush();
            }
        } catch (IOException e) {
            // A write error drops the socket if it is still current, so the next send opens a new
            // connection.
            drop(socket);
            throw e;
        }
    }

    /**
     * 开始读取当前连接
     *
     * @param timeout 读取超时（毫秒），0 为不超时
     * @param once    true 只读一个包，false 一直读到连接断开
     */
    public void receivePacket(final int timeout, final boolean once) {
        final Socket socket;
        synchronized (this) {
            socket = mSocket;
            // With no connection yet, or with a reader already on this socket, there is nothing to
            // do.
            if (socket == null || socket == mReadingSocket) {
                return;
            }
            mReadingSocket = socket;
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A timeout of 0 blocks reads indefinitely; with a non-zero timeout an idle
                    // read throws SocketTimeoutException, an IOException, which drops the
                    // connection.
                    socket.setSoTimeout(timeout);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    do {
                        byte[] packet = readPacket(in);
                        try {
                            if (mRequester != null) {
                                // Runs on this reader thread; a RuntimeException from the handler
                                // is logged and reading continues with the next packet.
                                mRequester.onPacketReceived(0, packet);
                            }
                        } catch (RuntimeException e) {
                            // 处理一个包出错不影响后面的包
                            Log.e(TAG, "packet handling failed", e);
                        }
                    } while (!once);
                    // After a one-packet read the socket is released, so a later receivePacket can
                    // start a new reader on it.
                    synchronized (EmergencySockPacketTransmitter.this) {
                        if (mReadingSocket == socket) {
                            mReadingSocket = null;
                        }
                    }
                } catch (IOException e) {
                    // 主动 reset 的连接不再回调
                    if (drop(socket) && mRequester != null) {
                        // Only the reader on the current socket gets here, once, after that socket
                        // has been dropped.
                        Log.e(TAG, "receive failed: " + e);
                        mRequester.onPacketReceived(-1, null);
                    }
                }
            }
        }, TAG + "-receive");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * 一个完整的包：identifier(2) + package_length(4) + 其余 package_length - 4 字节
     */
    private static byte[] readPacket(DataInputStream in) throws IOException {
        // Reads the 6-byte prefix, then the rest, and rebuilds one array that includes the prefix
        // so setBytes can parse from offset 0. For example, package_length 20 gives a 22-byte
        // array, with 16 bytes read after the prefix.
        int identifier = in.readUnsignedShort();
        int length = in.readInt();
        // package_length counts its own 4 bytes, so a smaller value is malformed; the IOException
        // makes the reader drop the connection.
        if (length < 4) {
            throw new IOException("bad package_length " + length);
        }
        byte[] packet = new byte[length + 2];
        packet[0] = (byte) (identifier >> 8);
        packet[1] = (byte) identifier;
        packet[2] = (byte) (length >> 24);
        packet[3] = (byte) (length >> 16);
        packet[4] = (byte) (length >> 8);
        packet[5] = (byte) length;
        in.readFully(packet, 6, length - 4);
        return packet;
    }

    /**
     * 写一个检测包，false 表示连接不可用
     */
    public boolean socketSurvival(byte[] checkPacket) {
        Socket socket;
        synchronized (this) {
            socket = mSocket;
        }
        // No connection is opened here; without a socket the connection counts as unusable.
        if (socket == null) {
            return false;
        }
        try {
            // Goes through write, so a failed check also drops the socket.
            write(socket, checkPacket);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 关闭连接，下次发送时重新连接
     */
    public void reset() {
        Socket socket;
        synchronized (this) {
            socket = mSocket;
        }
        if (socket != null) {
            // The socket is closed through drop, so its reader ends without reporting a failure.
            drop(socket);
        }
    }

    // 关闭仍是当前连接的 socket；已被替换或关闭时返回 false
    private synchronized boolean drop(Socket socket) {
        // Comparing with mSocket makes drop idempotent: only the first caller for a socket clears
        // the state, closes the socket and gets true.
        if (socket != mSocket) {
            return false;
        }
        mSocket = null;
        // Clearing the reader marker lets a new reader start on the next socket.
        mReadingSocket = null;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        return true;
    }
}

package com.galsadex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network printer of the print page (a raw print port, like 9100): listens on loopback,
 * accepts each print job as one connection and keeps the bytes it received until the sender closes.
 * Runs point the app's printer setting (PrinterNetConfigActivity) at 127.0.0.1 and port().
 */
public class StubPrinter {
    private final ServerSocket serverSocket;
    private final List<byte[]> jobs = new ArrayList<>();
    private Thread thread;

    private StubPrinter(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** Starts listening; a port of 0 takes a free one. */
    public static StubPrinter start(int port) throws IOException {
        final StubPrinter printer = new StubPrinter(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        Thread thread = printer.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                printer.acceptJobs();
            }
        }, "stub-printer");
        thread.setDaemon(true);
        thread.start();
        return printer;
    }

    private void acceptJobs() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    job.write(buffer, 0, len);
                }
                synchronized (jobs) {
                    jobs.add(job.toByteArray());
                }
            } catch (IOException e) {
                // closed by stop(), or a sender that broke off: wait for the next job
            }
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The jobs received so far, oldest first. */
    public List<byte[]> jobs() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    /** Closes the port and returns once the job in hand, if any, is kept and no other can come in. */
    public void stop() {
        try {
            serverSocket.close();
            thread.join();
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        StubPrinter printer = start(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("stand-in printer: 127.0.0.1:" + printer.port());
    }
}

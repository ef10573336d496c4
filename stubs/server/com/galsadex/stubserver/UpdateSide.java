package com.galsadex.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in for the update server (the fixed host update.example, port 8666, which runs map to this machine).
 * It serves the version path the splash asks for, the update info file it names, and the apk the info points at.
 * If 8666 is taken (another test JVM), it listens on a free port and routes update.example:8666 of this JVM there
 * (the app's HTTP clients take the default ProxySelector, and the server answers absolute request URIs as a proxy).
 */
public class UpdateSide {
    public static final String HOST = "update.example";
    public static final int PORT = 8666;
    public static final String INFO_PATH = "/AppVersion/updateinfo.xml";
    public static final String APK_PATH = "/AppVersion/mworkstation.apk";
    /** The app's own versionName (manifest). */
    public static final String APP_VERSION = "1.0";

    /** The version offered; the app's own by default, so nothing is newer. Shared by every UpdateSide in this JVM. */
    private static volatile String offered = APP_VERSION;

    private final State state;
    private HttpServer server;
    private ProxySelector previous;

    public UpdateSide(State state) {
        this.state = state;
    }

    /** Offers this version at the next check; null goes back to the app's own version. */
    public void offer(String version) {
        offered = version == null ? APP_VERSION : version;
    }

    public String offered() {
        return offered;
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            server = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            routeHere();
        }
        server.createContext("/VersionService.asmx/GetDownloadPath", ex -> {
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("errorCode", 0);
            version.put("errorMsg", "");
            version.put("url", INFO_PATH);
            send(ex, "application/json; charset=utf-8", new Gson().toJson(version).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(INFO_PATH, ex -> {
            String info = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n"
                    + "  <version>" + offered + "</version>\n"
                    + "  <url>http://" + HOST + ":" + PORT + APK_PATH + "</url>\n"
                    + "  <description>移动急救工作站 V" + offered + "</description>\n</info>\n";
            send(ex, "text/xml; charset=utf-8", info.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(APK_PATH, ex -> send(ex, "application/vnd.android.package-archive",
                ("stand-in apk " + offered).getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /** The port actually listened on: 8666, or the free one taken instead. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (previous != null) {
            ProxySelector.setDefault(previous);
            previous = null;
        }
        server.stop(0);
    }

    private void routeHere() {
        final ProxySelector next = ProxySelector.getDefault();
        previous = next;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (HOST.equalsIgnoreCase(uri.getHost()) && uri.getPort() == PORT) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
                }
                return next != null ? next.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

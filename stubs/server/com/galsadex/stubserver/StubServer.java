/*
 * Stand-in for the hospital server that the app talks to (its HTTP web services and its TCP push channel).
 * The real server can't be had here; this one keeps its state in memory, seeded from seed.json beside it,
 * and listens on loopback only. Run it alone with: StubServer [httpPort] [tcpPort].
 */
package com.galsadex.stubserver;

import java.io.IOException;

public class StubServer {
    public final State state;
    public final HttpSide http;
    public final TcpSide tcp;
    public final UpdateSide update;

    private StubServer(State state, HttpSide http, TcpSide tcp, UpdateSide update) {
        this.state = state;
        this.http = http;
        this.tcp = tcp;
        this.update = update;
    }

    /** Starts both sides; a port of 0 takes a free one. */
    public static StubServer start(int httpPort, int tcpPort) throws IOException {
        State state = new State();
        HttpSide http = new HttpSide(state, httpPort);
        TcpSide tcp = new TcpSide(state, tcpPort);
        UpdateSide update = new UpdateSide(state);
        http.start();
        tcp.start();
        update.start();
        return new StubServer(state, http, tcp, update);
    }

    public int httpPort() {
        return http.port();
    }

    public int tcpPort() {
        return tcp.port();
    }

    public void stop() {
        http.stop();
        tcp.stop();
        update.stop();
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8298;
        StubServer server = start(httpPort, tcpPort);
        System.out.println("stand-in server: http 127.0.0.1:" + server.httpPort() + ", tcp 127.0.0.1:" + server.tcpPort());
    }
}

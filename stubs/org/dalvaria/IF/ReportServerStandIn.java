package org.dalvaria.IF;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the log, report and push endpoints (plain HTTP on 127.0.0.1): a POST to /<name> is
 * kept under that name (received.get("/log"), received.get("/push")) and answered 200.
 */
public final class ReportServerStandIn {
    public static final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    private ReportServerStandIn() {
    }

    /** Starts the server (once) and returns its base URL. */
    public static synchronized String launch() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", ReportServerStandIn::handle);
                server.start();
                sServer = server;
            } catch (IOException e) {
                throw new IllegalStateException("report server stand-in: " + e, e);
            }
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new CopyOnWriteArrayList<>()).add(body);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}

package org.dalvaria.IF;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's update service (plain HTTP on 127.0.0.1): GET /ver?version=<installed>
 * answers {"update":{"prompt","updates","url"}}, updates when the published version is newer; GET
 * /apk answers the published package.
 */
public final class UpdateServerStandIn {
    public static String publishedVersion = "1.0.1";
    public static byte[] publishedApk = "placeholder apk".getBytes(StandardCharsets.UTF_8);
    private static HttpServer sServer;

    private UpdateServerStandIn() {
    }

    /** Starts the server (once) and returns its base URL. */
    public static synchronized String launch() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", UpdateServerStandIn::handle);
                server.start();
                sServer = server;
            } catch (IOException e) {
                throw new IllegalStateException("update server stand-in: " + e, e);
            }
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] bytes;
        if ("/apk".equals(exchange.getRequestURI().getPath())) {
            bytes = publishedApk;
        } else {
            String query = exchange.getRequestURI().getQuery();
            String installed = query != null && query.startsWith("version=") ? query.substring(8) : "0";
            try {
                JSONObject update = new JSONObject();
                update.put("prompt", true);
                update.put("updates", isNewer(publishedVersion, installed));
                update.put("url", launch() + "/apk");
                bytes = new JSONObject().put("update", update.toString()).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static boolean isNewer(String published, String installed) {
        String[] a = published.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}

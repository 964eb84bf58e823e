package org.dalvaria.IF;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the game's CDN (plain HTTP file server on 127.0.0.1): GET /<name> answers the file
 * of that name in the folder files/ beside this file, 404 if there is none.
 */
public final class FileServerStandIn {
    public static final String FILES_DIR = "stubs/org/dalvaria/IF/files";

    private static HttpServer sServer;

    private FileServerStandIn() {
    }

    /** Starts the server (once) and returns its base URL. */
    public static synchronized String launch() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", FileServerStandIn::handle);
                server.start();
                sServer = server;
            } catch (IOException e) {
                throw new IllegalStateException("file server stand-in: " + e, e);
            }
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        File file = new File(FILES_DIR, new File(exchange.getRequestURI().getPath()).getName());
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (!file.isFile() || !(head || "GET".equals(exchange.getRequestMethod()))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

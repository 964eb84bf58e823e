package org.dalvaria.IF;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the chat skin server (HTTP). GET /skin?appId=&userId= answers the skin published
 * for the app as {"code":1,"data":{"uiVersion":..,"url":..,"md5":..}}, or code 0 when there is
 * none; GET /file/<md5> serves the skin package. publish() puts a skin package up for an app.
 */
public final class SkinServerStandIn {
    private static final Map<String, String[]> sPublished = new ConcurrentHashMap<>();
    private static final Map<String, File> sFiles = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    private SkinServerStandIn() {
    }

    /** Starts the server on 127.0.0.1 (once) and returns its base URL. */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/skin", SkinServerStandIn::handleSkin);
                server.createContext("/file/", SkinServerStandIn::handleFile);
                server.start();
                sServer = server;
            } catch (IOException e) {
                throw new IllegalStateException("skin server stand-in: " + e, e);
            }
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    /** Publishes the skin package file as the app's current skin; returns its MD5. */
    public static String publish(String appId, String uiVersion, File skin) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(skin.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        sFiles.put(md5.toString(), skin);
        sPublished.put(appId, new String[]{uiVersion, md5.toString()});
        return md5.toString();
    }

    /** Takes the app's skin down. */
    public static void unpublish(String appId) {
        sPublished.remove(appId);
    }

    private static void handleSkin(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        try {
            JSONObject reply = new JSONObject();
            String[] skin = query.get("appId") == null || query.get("userId") == null ? null : sPublished.get(query.get("appId"));
            if (skin == null) {
                reply.put("code", 0).put("message", "no skin");
            } else {
                String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
                reply.put("code", 1).put("message", "ok").put("data", new JSONObject()
                        .put("uiVersion", skin[0]).put("url", base + "/file/" + skin[1]).put("md5", skin[1]));
            }
            reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handleFile(HttpExchange exchange) throws IOException {
        File file = sFiles.get(exchange.getRequestURI().getPath().substring("/file/".length()));
        if (file == null) {
            reply(exchange, 404, new byte[0]);
        } else {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package org.dalvaria.IF;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the game's switch server and config server (HTTP). POST /switch answers the
 * switches, GET /config the chat config (checking the request's sign when one is sent), both
 * from the data file ConfigServerStandIn.json beside this file, as {"code":1,"data":{...}}.
 * The config's chat server address is the one set here (the chat server stand-in's).
 */
public final class ConfigServerStandIn {
    public static final String DATA_FILE = "stubs/org/dalvaria/IF/ConfigServerStandIn.json";

    private static volatile String sChatServerUrl;
    private static volatile String sFileServerUrl;
    private static HttpServer sServer;
    private static JSONObject sData;

    private ConfigServerStandIn() {
    }

    /** Starts the server on 127.0.0.1 (once) and returns its base URL. */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                sData = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/switch", ConfigServerStandIn::handleSwitch);
                server.createContext("/config", ConfigServerStandIn::handleConfig);
                server.start();
                sServer = server;
            } catch (Exception e) {
                throw new IllegalStateException("config server stand-in: " + e, e);
            }
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    public static void setChatServerUrl(String url) {
        sChatServerUrl = url;
    }

    /** The CDN stand-in's address; the config's launchVideo url is a path on it. */
    public static void setFileServerUrl(String url) {
        sFileServerUrl = url;
    }

    private static void handleSwitch(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !"/switch".equals(exchange.getRequestURI().getPath())) {
                reply(exchange, 404, "");
                return;
            }
            new JSONObject(read(exchange.getRequestBody()));
            reply(exchange, 200, ok(sData.getJSONObject("switch")));
        } catch (Exception e) {
            reply(exchange, 400, error(e.toString()));
        }
    }

    private static void handleConfig(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || !"/config".equals(exchange.getRequestURI().getPath())) {
                reply(exchange, 404, "");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String sign = query.get("sign");
            if (sign != null && !sign.equals(md5("appId" + query.get("appId") + "time" + query.get("time")
                    + "userId" + query.get("userId")))) {
                reply(exchange, 200, error("sign error"));
                return;
            }
            JSONObject config = new JSONObject(sData.getJSONObject("config").toString());
            if (sChatServerUrl != null) {
                config.put("chatServer", new JSONObject().put("url", sChatServerUrl));
            }
            JSONObject launchVideo = config.optJSONObject("launchVideo");
            if (launchVideo != null && sFileServerUrl != null) {
                launchVideo.put("url", sFileServerUrl + launchVideo.getString("url"));
            }
            reply(exchange, 200, ok(config));
        } catch (Exception e) {
            reply(exchange, 400, error(e.toString()));
        }
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 1).put("data", data).toString();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("code", 0).put("message", message).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, String> query(String rawQuery) throws Exception {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

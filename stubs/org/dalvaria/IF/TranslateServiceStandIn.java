package org.dalvaria.IF;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the translation service (HTTP, no translator can be had). POST / with
 * {"sl","tl","texts":[..]} answers {"code":0,"tl":..,"data":[{"src","sl","dst"}]}: each text marked
 * "[tl] text" (unchanged when already in tl), its language the given sl or detected by script.
 */
public final class TranslateServiceStandIn {
    private static HttpServer sServer;

    private TranslateServiceStandIn() {
    }

    /** Starts the server on 127.0.0.1 (once) and returns its URL. */
    public static synchronized String launch() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", TranslateServiceStandIn::handle);
                server.start();
                sServer = server;
            } catch (IOException e) {
                throw new IllegalStateException("translation service stand-in: " + e, e);
            }
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/translate";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalStateException("unavailable");
            }
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String tl = request.getString("tl");
            String sl = request.optString("sl");
            JSONArray texts = request.getJSONArray("texts");
            JSONArray data = new JSONArray();
            for (int i = 0; i < texts.length(); i++) {
                String text = texts.getString(i);
                String lang = sl.isEmpty() ? detect(text) : sl;
                // Unlike a real translation service, which would return text in tl, dst here is
                // the source text with a tag in front: tl "de" and text "hi" give "[de] hi".
                String dst = lang.equalsIgnoreCase(tl) ? text : "[" + tl + "] " + text;
                data.put(new JSONObject().put("src", text).put("sl", lang).put("dst", dst));
            }
            body = new JSONObject().put("code", 0).put("tl", tl).put("data", data).toString();
        } catch (Exception e) {
            status = 500;
            body = new JSONObject().toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The language of the first letter's script; Latin and others count as English. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (!Character.isLetter(c)) {
                continue;
            }
            // Only the script of the first letter decides the language here, so "bonjour" gives
            // "en" and "你好" gives "zh-CN", where a real detector would tell French from English.
            switch (Character.UnicodeScript.of(c)) {
                case HIRAGANA:
                case KATAKANA:
                    return "ja";
                case HAN:
                    return "zh-CN";
                case HANGUL:
                    return "ko";
                case CYRILLIC:
                    return "ru";
                case ARABIC:
                    return "ar";
                case GREEK:
                    return "el";
                case HEBREW:
                    return "he";
                case THAI:
                    return "th";
                default:
                    return "en";
            }
        }
        return "en";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}

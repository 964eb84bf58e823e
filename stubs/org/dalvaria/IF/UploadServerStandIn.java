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
 * Stand-in for the chat's file upload server (HTTP on 127.0.0.1). POST /assets/upload?a&s&t&u&...
 * with a multipart form (extra, file): the sign s must be md5(a + md5(file) + t + u), as the game
 * signs it; the file is stored and {"code":1,"data":{"url":..., "extra":...}} answers its URL and
 * echoes the extra. GET /files/<name> serves a stored file, HEAD its length.
 */
public final class UploadServerStandIn {
    private static HttpServer sServer;
    private static File sDir;

    private UploadServerStandIn() {
    }

    /** Starts the server (once) and returns its upload URL. */
    public static synchronized String launch() {
        if (sServer == null) {
            try {
                sDir = Files.createTempDirectory("upload-stand-in").toFile();
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/assets/upload", UploadServerStandIn::handleUpload);
                server.createContext("/files/", UploadServerStandIn::handleFile);
                server.start();
                sServer = server;
            } catch (IOException e) {
                throw new IllegalStateException("upload server stand-in: " + e, e);
            }
        }
        return base() + "/assets/upload";
    }

    private static String base() {
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    private static void handleUpload(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 404, "");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            Map<String, byte[]> parts = new HashMap<>();
            Map<String, String> names = new HashMap<>();
            parseMultipart(read(exchange.getRequestBody()), boundary, parts, names);
            byte[] file = parts.get("file");
            if (file == null || file.length == 0) {
                reply(exchange, 200, "{\"code\":0,\"message\":\"no file\"}");
                return;
            }
            String sign = md5((query.get("a") + md5(file) + query.get("t") + query.get("u")).getBytes(StandardCharsets.UTF_8));
            if (!sign.equals(query.get("s"))) {
                reply(exchange, 200, "{\"code\":0,\"message\":\"sign error\"}");
                return;
            }
            String name = new File(names.get("file")).getName();
            Files.write(new File(sDir, name).toPath(), file);
            JSONObject data = new JSONObject();
            data.put("url", base() + "/files/" + name);
            data.put("extra", parts.containsKey("extra") ? new String(parts.get("extra"), StandardCharsets.UTF_8) : "");
            reply(exchange, 200, new JSONObject().put("code", 1).put("data", data).toString());
        } catch (Exception e) {
            reply(exchange, 400, "{\"code\":0,\"message\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    private static void handleFile(HttpExchange exchange) throws IOException {
        File file = new File(sDir, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(exchange.getRequestMethod())) {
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

    /** Each part's body by its form name; for file parts also its file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> names) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int headStart = pos + delimiter.length() + 2;
            int next = text.indexOf(delimiter, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            String head = text.substring(headStart, headEnd);
            String name = attribute(head, "name");
            if (name != null) {
                parts.put(name, text.substring(headEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1));
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    names.put(name, fileName);
                }
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

package com.dalrolio.timeline.server;

import android.util.Log;

import com.google.firebase.database.Store;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's timeline HTTP API (POST microblog/&lt;path&gt;, JSON in, {"code":0,...}
 * out) and for the S3 image host (PUT and GET of /&lt;bucket&gt;/&lt;key&gt;), on 127.0.0.1. As the real
 * server does, the API is the writer of the community database that the client reads
 * (forumdb&lt;appId&gt;: "111111" for inner builds, else 100001). Codes: 1 a field missing,
 * 2 no such user, 3 no such topic or comment.
 */
public final class TimelineApiServer {
    private static final String TAG = "TimelineApiServer";
    private static final String API = "/microblog/";
    private static HttpServer server;
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private TimelineApiServer() {
    }

    /** Starts once and points HttpController and ImageUtil at it; returns "http://127.0.0.1:port/". */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext(API, TimelineApiServer::api);
            server.createContext("/", TimelineApiServer::image);
            // one thread: each request's reads and writes of the database are not interleaved
            server.setExecutor(Executors.newSingleThreadExecutor());
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // by name, so that the game stand-in still starts while the timeline is out of the build
        setting("com.dalrolio.timeline.manager.HttpController", "Firebase_BaseUrl", base + API.substring(1));
        setting("com.dalrolio.timeline.utils.ImageUtil", "AWS_BASE_URL", base);
        return base;
    }

    private static void setting(String className, String field, String value) {
        try {
            Class.forName(className).getField(field).set(null, value);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, className + " not in the build");
        }
    }

    /**
     * Serves stored images far more loosely than S3 does: every method other than PUT is handled
     * as a GET, so a DELETE sends back the stored bytes and keeps them, where S3 would remove the
     * object.
     */
    private static void image(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath();
        if ("PUT".equals(ex.getRequestMethod())) {
            images.put(key, read(ex.getRequestBody()));
            // A stored upload gets a bare 200 with no ETag header, which S3 includes in its reply
            // to a PUT.
            send(ex, 200, new byte[0]);
        } else {
            byte[] bytes = images.get(key);
            // A missing key gives a 404 with an empty body, where S3 answers with an XML NoSuchKey
            // error document.
            send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(API.length());
        Map<String, Object> reply;
        try {
            Object body = Store.toData(JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
            Map<String, Object> req = body instanceof Map ? (Map<String, Object>) body : new HashMap<String, Object>();
            String db = "https://forumdb" + ("111111".equals(req.get("appId")) ? "111111" : "100001") + ".firebaseio.com/";
            reply = new Api(Store.of(db), req).handle(path);
        } catch (Exception e) {
            Log.e(TAG, "request " + path + " failed", e);
            reply = null;
        }
        if (reply == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        // Every reply, stored images included, is labelled as UTF-8 JSON, whereas S3 returns an
        // object with the Content-Type it was uploaded with.
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** One request against one database. */
    private static final class Api {
        private final Store db;
        private final Map<String, Object> req;
        private final long now = System.currentTimeMillis();

        Api(Store db, Map<String, Object> req) {
            this.db = db;
            this.req = req;
        }

        Map<String, Object> handle(String path) {
            switch (path) {
                case "user/create": return createUser();
                case "user/update": return updateUser();
                case "user/visit": return visit();
                case "user/readBeComment": return user(s("uid"), "readBeCommentTime", now);
                case "topic/create": return createTopic();
                case "topic/read": return readTopic();
                case "topic/complain": return complain();
                case "comment/create": return createComment();
                case "comment/upvote": return vote(1, true);
                case "comment/cancelupvote": return vote(1, false);
                case "comment/downvote": return vote(-1, true);
                case "comment/canceldownvote": return vote(-1, false);
                case "like/create": return like(true);
                case "like/remove": return like(false);
                case "fans/follow": return follow(true);
                case "fans/unfollow": return follow(false);
                case "collection/create": return collect(true);
                case "collection/remove": return collect(false);
                case "message/send": return sendMessage();
                case "message/read": return readMessages();
                case "channel/remove": return removeChannel();
                default: return null;
            }
        }

        private Map<String, Object> createUser() {
            String gameUid = s("gameUid");
            String serverId = s("serverId");
            if (gameUid == null || serverId == null) {
                return code(1);
            }
            String uid = null;
            Object users = db.get("coreData/user");
            if (users instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) users).entrySet()) {
                    Map<?, ?> u = (Map<?, ?>) e.getValue();
                    if (gameUid.equals(u.get("gameUid")) && serverId.equals(u.get("serverId"))) {
                        uid = (String) e.getKey();
                    }
                }
            }
            if (uid == null) {
                uid = Store.pushKey();
                db.set("coreData/user/" + uid, map("gameUid", gameUid, "serverId", serverId, "nickName", s("nickName"),
                        "accountId", gameUid, "createTime", now));
            }
            Map<String, Object> reply = code(0);
            reply.put("uid", uid);
            return reply;
        }

        private Map<String, Object> updateUser() {
            String uid = s("uid");
            if (!exists("coreData/user/" + uid)) {
                return code(2);
            }
            Map<String, Object> fields = new HashMap<>(req);
            fields.remove("appId");
            fields.remove("uid");
            db.update("coreData/user/" + uid, fields);
            return code(0);
        }

        private Map<String, Object> user(String uid, String field, Object value) {
            if (!exists("coreData/user/" + uid)) {
                return code(2);
            }
            db.set("coreData/user/" + uid + "/" + field, value);
            return code(0);
        }

        private Map<String, Object> visit() {
            String from = s("fromUid");
            String target = s("targetUid");
            if (!exists("coreData/user/" + from) || !exists("coreData/user/" + target)) {
                return code(2);
            }
            if (!from.equals(target)) {
                db.set("freeData/userBeVisit/" + target + "/" + from, map("createtime", now));
            }
            return code(0);
        }

        private Map<String, Object> createTopic() {
            String uid = s("createUid");
            if (!exists("coreData/user/" + uid)) {
                return code(2);
            }
            if (s("text") == null && req.get("mediaInfo") == null) {
                return code(1);
            }
            String id = Store.pushKey();
            long createTime = req.get("createTime") instanceof Number ? ((Number) req.get("createTime")).longValue() : now;
            Object type = req.get("topicType") != null ? req.get("topicType") : 1L;
            db.set("coreData/topic/" + id, map("createUid", uid, "topicType", type, "text", s("text"), "themeId", s("themeId"),
                    "mediaInfo", req.get("mediaInfo"), "createTime", createTime, "lastUpdateTime", createTime,
                    "readCount", 0L, "commentCount", 0L, "likeCount", 0L));
            if (s("themeId") != null) {
                db.set("freeData/themeTopic/" + s("themeId") + "/" + id, map("createTime", createTime));
            }
            Map<String, Object> reply = code(0);
            reply.put("topicId", id);
            return reply;
        }

        private Map<String, Object> readTopic() {
            String topic = "coreData/topic/" + s("topicId");
            if (!exists(topic)) {
                return code(3);
            }
            add(topic + "/readCount", 1);
            return code(0);
        }

        private Map<String, Object> complain() {
            if (!exists("coreData/topic/" + s("topicId"))) {
                return code(3);
            }
            if (s("fromUid") == null) {
                return code(1);
            }
            db.set("freeData/topicComplain/" + s("topicId") + "/" + s("fromUid"), now);
            return code(0);
        }

        private Map<String, Object> createComment() {
            String topicId = s("topicId");
            String uid = s("createUid");
            String parentId = s("parentCommentId");
            String replyId = s("replyToCommentId");
            Map<?, ?> topic = (Map<?, ?>) db.get("coreData/topic/" + topicId);
            Map<?, ?> parent = parentId == null ? null : (Map<?, ?>) db.get("coreData/comment/" + parentId);
            Map<?, ?> replyTo = replyId == null ? null : (Map<?, ?>) db.get("coreData/comment/" + replyId);
            if (topic == null || (parentId != null && parent == null) || (replyId != null && replyTo == null)) {
                return code(3);
            }
            if (!exists("coreData/user/" + uid)) {
                return code(2);
            }
            if (s("commentContent") == null) {
                return code(1);
            }
            String target = (String) (replyTo != null ? replyTo : parent != null ? parent : topic).get("createUid");
            Object replyName = replyTo == null ? null : db.get("coreData/user/" + replyTo.get("createUid") + "/nickName");
            String id = Store.pushKey();
            db.set("coreData/comment/" + id, map("topicId", topicId, "createUid", uid, "commentContent", s("commentContent"),
                    "createTime", req.get("createTime") != null ? req.get("createTime") : now, "parentCommentId", parentId,
                    "replyToCommentId", replyId, "replyToUsername", replyName, "commentCount", 0L,
                    "upVoteCount", 0L, "downVoteCount", 0L));
            add("coreData/topic/" + topicId + "/commentCount", 1);
            db.set("coreData/topic/" + topicId + "/lastUpdateTime", now);
            if (parentId != null) {
                add("coreData/comment/" + parentId + "/commentCount", 1);
            }
            db.set("freeData/userComment/" + uid + "/" + id, now);
            if (target != null && !target.equals(uid)) {
                db.set("freeData/userBeComment/" + target + "/" + id, now);
            }
            return code(0);
        }

        /** way 1 up, -1 down; on true sets the vote, on false takes it back. */
        private Map<String, Object> vote(int way, boolean on) {
            String uid = s("createUid");
            String comment = "coreData/comment/" + s("commentId");
            if (!exists(comment)) {
                return code(3);
            }
            if (!exists("coreData/user/" + uid)) {
                return code(2);
            }
            String votePath = "freeData/userVoteComment/" + uid + "/" + s("commentId");
            Object v = db.get(votePath + "/vote");
            int current = v instanceof Number ? ((Number) v).intValue() : 0;
            String counter = way == 1 ? "/upVoteCount" : "/downVoteCount";
            if (on && current != way) {
                if (current != 0) {
                    add(comment + (current == 1 ? "/upVoteCount" : "/downVoteCount"), -1);
                }
                add(comment + counter, 1);
                db.set(votePath, map("vote", (long) way));
            } else if (!on && current == way) {
                add(comment + counter, -1);
                db.set(votePath, null);
            }
            return code(0);
        }

        private Map<String, Object> like(boolean on) {
            String uid = s("createUid");
            if (!exists("coreData/user/" + uid)) {
                return code(2);
            }
            String topicId = s("topicId");
            if (topicId != null) {
                if (!exists("coreData/topic/" + topicId)) {
                    return code(3);
                }
                String likeId = null;
                Object likes = db.get("coreData/likeOfTopic");
                if (likes instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) likes).entrySet()) {
                        Map<?, ?> like = (Map<?, ?>) e.getValue();
                        if (uid.equals(like.get("createUid")) && topicId.equals(like.get("topicid"))) {
                            likeId = (String) e.getKey();
                        }
                    }
                }
                if (on && likeId == null) {
                    db.set("coreData/likeOfTopic/" + Store.pushKey(), map("createUid", uid, "topicid", topicId, "createtime", now));
                    add("coreData/topic/" + topicId + "/likeCount", 1);
                } else if (!on && likeId != null) {
                    db.set("coreData/likeOfTopic/" + likeId, null);
                    add("coreData/topic/" + topicId + "/likeCount", -1);
                }
                return code(0);
            }
            String target = s("targetUid");
            if (!exists("coreData/user/" + target)) {
                return code(2);
            }
            boolean liked = exists("freeData/userLikeUser/" + uid + "/" + target);
            if (on != liked) {
                db.set("freeData/userLikeUser/" + uid + "/" + target, on ? map("createtime", now) : null);
                db.set("freeData/userBeLike/" + target + "/" + uid, on ? map("createtime", now) : null);
                add("coreData/user/" + target + "/beLikeCount", on ? 1 : -1);
            }
            return code(0);
        }

        private Map<String, Object> follow(boolean on) {
            String from = s("fromUid");
            String target = s("targetUid");
            if (!exists("coreData/user/" + from) || !exists("coreData/user/" + target)) {
                return code(2);
            }
            boolean following = exists("freeData/userFollow/" + from + "/" + target);
            if (on != following && !from.equals(target)) {
                db.set("freeData/userFollow/" + from + "/" + target, on ? map("createtime", now) : null);
                db.set("freeData/userFans/" + target + "/" + from, on ? map("createtime", now) : null);
                add("coreData/user/" + from + "/followCount", on ? 1 : -1);
                add("coreData/user/" + target + "/fansCount", on ? 1 : -1);
            }
            return code(0);
        }

        private Map<String, Object> collect(boolean on) {
            String uid = s("userId");
            String topicId = s("topicId");
            if (!exists("coreData/topic/" + topicId)) {
                return code(3);
            }
            if (!exists("coreData/user/" + uid)) {
                return code(2);
            }
            db.set("freeData/userCollectTopic/" + uid + "/" + topicId, on ? map("topicId", topicId, "time", now) : null);
            db.set("freeData/topicBeCollected/" + topicId + "/" + uid, on ? now : null);
            return code(0);
        }

        private Map<String, Object> sendMessage() {
            String from = s("fromUid");
            String target = s("targetUid");
            if (!exists("coreData/user/" + from) || !exists("coreData/user/" + target)) {
                return code(2);
            }
            String id = Store.pushKey();
            Map<String, Object> message = new LinkedHashMap<>(req);
            message.remove("appId");
            message.put("createTime", now);
            db.set("coreData/message/" + id, message);
            db.set("freeData/messageIdList/" + from + "/" + target + "/" + id, now);
            db.set("freeData/messageIdList/" + target + "/" + from + "/" + id, now);
            db.update("freeData/messageChannel/" + from + "/" + target, map("createtime", now));
            db.update("freeData/messageChannel/" + target + "/" + from, map("createtime", now));
            return code(0);
        }

        private Map<String, Object> readMessages() {
            String channel = "freeData/messageChannel/" + s("uid") + "/" + s("oppositeUid");
            if (exists(channel)) {
                db.set(channel + "/readtime", now);
            }
            return code(0);
        }

        private Map<String, Object> removeChannel() {
            db.set("freeData/messageChannel/" + s("uid") + "/" + s("oppositeUid"), null);
            return code(0);
        }

        private String s(String key) {
            Object v = req.get(key);
            return v == null || "".equals(v) ? null : String.valueOf(v);
        }

        private boolean exists(String path) {
            return !path.endsWith("/null") && db.get(path) != null;
        }

        private void add(String path, long delta) {
            Object v = db.get(path);
            db.set(path, Math.max(0L, (v instanceof Number ? ((Number) v).longValue() : 0L) + delta));
        }

        private static Map<String, Object> map(Object... keyValues) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    map.put((String) keyValues[i], keyValues[i + 1]);
                }
            }
            return map;
        }

        private static Map<String, Object> code(int code) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            return reply;
        }
    }
}

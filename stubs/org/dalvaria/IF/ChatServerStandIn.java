/*
 * Stand-in for the game's chat server (the WebSocket server the chat module talks to), run in this
 * process on 127.0.0.1. It keeps who is in which room, relays a room message to the room's members
 * and a user message to its two users (the sender gets the echo that confirms its send), keeps the
 * messages so a user who comes back gets what was missed, deletes them for a user on request, and
 * creates, renames, joins and quits group rooms, telling the members. A player it has banned from chat
 * until a time gets each send back, refused with code 105201 and the ban's end.
 */
package org.dalvaria.IF;

import org.dalvaria.util.GameContext;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class ChatServerStandIn extends WebSocketServer {

    private static ChatServerStandIn sServer;
    private static String sUrl;

    private static final class Room {
        String id;
        int type;
        String name = "";
        String owner = "";
        boolean group;
        final Set<String> members = new LinkedHashSet<>();
    }

    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final Map<String, Room> mRooms = new HashMap<>();
    private final Map<WebSocket, String> mUids = new HashMap<>();
    private final Map<String, String> mNames = new ConcurrentHashMap<>();
    private final List<JSONObject> mHistory = new ArrayList<>();
    private final Map<String, Set<Integer>> mDeleted = new HashMap<>();
    private final Map<String, Long> mBannedUntil = new HashMap<>();
    private int mSeq;
    private int mRoomSeq;

    private ChatServerStandIn() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts the server once and returns its ws:// address. */
    public static synchronized String launch() {
        if (sServer == null) {
            ChatServerStandIn server = new ChatServerStandIn();
            server.start();
            try {
                server.mStarted.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sUrl = "ws://127.0.0.1:" + server.getPort() + "/chat";
            sServer = server;
        }
        return sUrl;
    }

    public static String getUrl() {
        return sUrl;
    }

    /** The game's createChatRoom: a new group of the creator and the given uids; returns its id. */
    public static String createRoom(String creatorUid, String name, String uidStr) {
        String roomId;
        synchronized (sServer) {
            roomId = "group_" + (++sServer.mRoomSeq);
        }
        List<String> members = new ArrayList<>();
        members.add(creatorUid);
        members.addAll(split(uidStr));
        sServer.create(creatorUid, roomId, name, 3, members);
        return roomId;
    }

    public static void renameRoom(String roomId, String name) {
        sServer.rename(roomId, name);
    }

    public static void inviteMembers(String roomId, String uidStr) {
        sServer.invite(roomId, split(uidStr));
    }

    public static void quitRoom(String roomId, String uid) {
        sServer.quit(roomId, uid);
    }

    /** The name the player logged in with (a login without one keeps it); null when it gave none. */
    public static String getName(String uid) {
        return sServer.mNames.get(uid);
    }

    /** Bans the player from chat until the given time (ms); a past time lifts the ban. */
    public static void ban(String uid, long untilMillis) {
        synchronized (sServer) {
            sServer.mBannedUntil.put(uid, untilMillis);
        }
    }

    /** Closes every connection, as a server restart or a network loss would. */
    public static void dropConnections() {
        for (WebSocket conn : sServer.getConnections()) {
            conn.close();
        }
    }

    private static List<String> split(String uidStr) {
        List<String> uids = new ArrayList<>();
        if (uidStr != null) {
            for (String uid : uidStr.split("[|,]")) {
                if (!uid.trim().isEmpty()) {
                    uids.add(uid.trim());
                }
            }
        }
        return uids;
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        mUids.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("ChatServerStandIn: " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        try {
            JSONObject f = new JSONObject(text);
            String cmd = f.optString("cmd");
            if ("login".equals(cmd)) {
                String uid = f.getString("uid");
                mUids.put(conn, uid);
                if (f.has("name")) {
                    mNames.put(uid, f.getString("name"));
                }
                setOpenRooms(uid, f.optJSONArray("rooms"));
                replay(conn, uid, f.optInt("lastSeq"));
                return;
            }
            String uid = mUids.get(conn);
            if (uid == null) {
                return;
            }
            if (cmd.startsWith("chat.") && refused(conn, uid, f)) {
                return;
            }
            switch (cmd) {
                case "rooms":
                    setOpenRooms(uid, f.optJSONArray("rooms"));
                    break;
                case "chat.room":
                    relayRoom(uid, f);
                    break;
                case "chat.user":
                    relayUser(uid, f);
                    break;
                case "delete.room":
                    deleteFor(uid, f, "chat.room");
                    break;
                case "delete.user":
                    deleteFor(uid, f, "chat.user");
                    break;
                case "room.create":
                    create(uid, f.getString("roomId"), f.optString("name"), f.optInt("channelType", 3),
                            toList(f.optJSONArray("members")));
                    break;
                case "room.invite":
                    invite(f.getString("roomId"), toList(f.optJSONArray("members")));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.err.println("ChatServerStandIn: bad frame " + text + ": " + e);
        }
    }

    private void setOpenRooms(String uid, JSONArray rooms) {
        for (Room room : mRooms.values()) {
            if (!room.group) {
                room.members.remove(uid);
            }
        }
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject r = rooms.optJSONObject(i);
            Room room = mRooms.get(r.optString("roomId"));
            if (room == null) {
                room = new Room();
                room.id = r.optString("roomId");
                room.type = r.optInt("channelType");
                mRooms.put(room.id, room);
            }
            room.members.add(uid);
        }
    }

    /** A banned player's send goes back to the sender alone, with the code and the ban's end. */
    private boolean refused(WebSocket conn, String uid, JSONObject f) throws Exception {
        Long until = mBannedUntil.get(uid);
        if (until == null || until <= System.currentTimeMillis()) {
            return false;
        }
        Room room = mRooms.get(f.optString("roomId"));
        if (room != null) {
            f.put("channelType", room.type);
        }
        f.put("code", "105201");
        f.put("time", until);
        conn.send(stamp(uid, f).toString());
        return true;
    }

    private void relayRoom(String uid, JSONObject f) throws Exception {
        Room room = mRooms.get(f.optString("roomId"));
        if (room == null || !room.members.contains(uid)) {
            return;
        }
        f.put("channelType", room.type);
        Set<String> to = new LinkedHashSet<>(room.members);
        JSONArray receivers = f.optJSONArray("receivers");
        if (receivers != null) {
            to.retainAll(toList(receivers));
            to.add(uid);
        }
        publish(stamp(uid, f), to);
    }

    private void relayUser(String uid, JSONObject f) throws Exception {
        publish(stamp(uid, f), new LinkedHashSet<>(Arrays.asList(uid, f.getString("toUid"))));
    }

    /** A relayed message carries its sender's uid and the name the sender logged in with. */
    private JSONObject stamp(String uid, JSONObject f) throws Exception {
        f.put("uid", uid);
        f.put("name", mNames.get(uid));
        f.put("createTime", (int) (System.currentTimeMillis() / 1000));
        return f;
    }

    private void publish(JSONObject f, Set<String> to) {
        try {
            f.put("seq", ++mSeq);
            f.put("to", new JSONArray(to));
        } catch (Exception ignored) {
        }
        mHistory.add(f);
        String text = f.toString();
        for (Map.Entry<WebSocket, String> e : mUids.entrySet()) {
            if (to.contains(e.getValue()) && e.getKey().isOpen()) {
                e.getKey().send(text);
            }
        }
    }

    private void replay(WebSocket conn, String uid, int lastSeq) {
        Set<Integer> deleted = mDeleted.get(uid);
        for (JSONObject f : mHistory) {
            int seq = f.optInt("seq");
            if (seq > lastSeq && toList(f.optJSONArray("to")).contains(uid)
                    && (deleted == null || !deleted.contains(seq))) {
                conn.send(f.toString());
            }
        }
    }

    /** delete.room {roomId} or delete.user {uid, type 1..4 = mail type + 1}, for the asking user only. */
    private void deleteFor(String uid, JSONObject f, String cmd) {
        Set<Integer> deleted = mDeleted.get(uid);
        if (deleted == null) {
            deleted = new HashSet<>();
            mDeleted.put(uid, deleted);
        }
        for (JSONObject m : mHistory) {
            if (!cmd.equals(m.optString("cmd"))) {
                continue;
            }
            boolean match;
            if ("chat.room".equals(cmd)) {
                match = m.optString("roomId").equals(f.optString("roomId"));
            } else {
                String other = f.optString("uid");
                match = m.optInt("mailType") == f.optInt("type") - 1
                        && (uid.equals(m.optString("uid")) && other.equals(m.optString("toUid"))
                        || other.equals(m.optString("uid")) && uid.equals(m.optString("toUid")));
            }
            if (match) {
                deleted.add(m.optInt("seq"));
            }
        }
    }

    private synchronized void create(String owner, String roomId, String name, int type, List<String> members) {
        Room room = mRooms.get(roomId);
        if (room != null) {
            invite(roomId, members);
            return;
        }
        room = new Room();
        room.id = roomId;
        room.type = type;
        room.name = name == null ? "" : name;
        room.owner = owner;
        room.group = true;
        room.members.addAll(members);
        mRooms.put(roomId, room);
        tell("room.create", room, new ArrayList<>(room.members), room.members);
    }

    private synchronized void rename(String roomId, String name) {
        Room room = mRooms.get(roomId);
        if (room != null) {
            room.name = name;
            tell("room.rename", room, new ArrayList<String>(), room.members);
        }
    }

    private synchronized void invite(String roomId, List<String> uids) {
        Room room = mRooms.get(roomId);
        if (room != null) {
            room.members.addAll(uids);
            tell("room.invite", room, uids, room.members);
        }
    }

    private synchronized void quit(String roomId, String uid) {
        Room room = mRooms.get(roomId);
        if (room != null && room.members.contains(uid)) {
            Set<String> to = new LinkedHashSet<>(room.members);
            room.members.remove(uid);
            tell("room.quit", room, Arrays.asList(uid), to);
        }
    }

    private void tell(String cmd, Room room, List<String> uids, Set<String> to) {
        try {
            JSONObject f = new JSONObject();
            f.put("cmd", cmd);
            f.put("roomId", room.id);
            f.put("channelType", room.type);
            f.put("name", room.name);
            f.put("owner", room.owner);
            f.put("members", new JSONArray(room.members));
            f.put("uids", new JSONArray(uids));
            publish(f, new LinkedHashSet<>(to));
        } catch (Exception ignored) {
        }
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** A room message that the game's server hands to the chat as the player's own send; none to an empty room id. */
    public static void sendRoomFromGame(String uid, String roomId, String msg, int post, String media, String sendTime) {
        if (roomId == null || roomId.isEmpty()) {
            return;
        }
        synchronized (sServer) {
            try {
                sServer.relayRoom(uid, gameFrame("chat.room", msg, post, sendTime).put("roomId", roomId).putOpt("media", media));
            } catch (Exception e) {
                System.err.println("ChatServerStandIn: the game's room message: " + e);
            }
        }
    }

    /** A mail that the game's server hands to the chat as the player's own send (mailType 0 normal, 1 mod, 2 drifting bottle). */
    public static void sendUserFromGame(String uid, String toUid, String msg, int post, int mailType, String sendTime) {
        synchronized (sServer) {
            try {
                sServer.relayUser(uid, gameFrame("chat.user", msg, post, sendTime).put("toUid", toUid).put("mailType", mailType));
            } catch (Exception e) {
                System.err.println("ChatServerStandIn: the game's mail: " + e);
            }
        }
    }

    /** The game's server hands on the player's language, as the chat's own send does. */
    private static JSONObject gameFrame(String cmd, String msg, int post, String sendTime) throws Exception {
        return new JSONObject().put("cmd", cmd).put("msg", msg).put("post", post).put("sendTime", Integer.parseInt(sendTime))
                .put("userLang", GameContext.lang);
    }
}

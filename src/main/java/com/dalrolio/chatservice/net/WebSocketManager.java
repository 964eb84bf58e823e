/*
 * Keeps one process-wide OkHttp WebSocket to the chat server. It builds the JSON frames for sends,
 * room lists, room management and deletes, and turns incoming frames into channel messages and
 * group changes. connect opens the socket; Listener.onOpen logs in with mLastSeq and the room
 * list, then flushes frames that send queued while offline; onClosing and onFailure go through
 * onLost, which clears the socket and schedules one delayed connect. Connection state is guarded
 * by the instance lock. Room ids live in static volatiles read by getRoomId. Incoming frames are
 * handled on the main thread, updating mLastSeq, channel lists, the database and MessageWrapper.
 */
package com.dalrolio.chatservice.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrolio.chatservice.chatui.database.ChatDBManager;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LiveDataBus;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.thread.ThreadFactoryUtils;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.util.MessageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The connection to the chat server. Frames are JSON objects with a "cmd": the client sends
 * login, rooms, chat.room, chat.user, delete.room, delete.user, room.create and room.invite; the
 * server sends chat.room / chat.user (every message, the sender's own echo included, with its seq
 * and server time; a refused send comes back to the sender alone with its error code and time)
 * and room.create / room.rename / room.invite / room.quit. A lost connection is
 * opened again after a pause; the login then brings what was missed, and frames written meanwhile
 * are sent.
 */
public class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    private static final String APP_ID = "100001";
    /**
     * Also sets the retry pace while the server address or user is missing, so connect keeps
     * retrying every two seconds until both exist.
     */
    private static final long RECONNECT_DELAY_MS = 2000;

    /**
     * Room ids for channel types 12 and 13 in getRoomId, set from outside this class; they enter
     * the room list only when non-empty.
     */
    public static String globalRandomRoomId;
    public static String globalRandomGroup;
    public static String localRandomRoomId;
    public static String localRandomGroup;

    /**
     * Room ids set by the join and set methods and read when frames and room lists are built;
     * volatile because writers and readers may be on different threads.
     */
    private static volatile String sSaCampId;
    private static volatile String sSectForceId;
    private static volatile String sBattleRoomId;
    private static volatile String sBattleCampRoomId;
    private static volatile String sGameTeamRoomId;
    private static volatile String sKnightTeamRoomId;

    /**
     * Pings every 20 seconds; OkHttp fails the socket when a pong is missed, which reaches
     * onFailure and so triggers a reconnect.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder().pingInterval(20, TimeUnit.SECONDS).build();
    /**
     * A single thread, so delayed reconnect attempts never overlap and stay off the main thread.
     */
    private final ScheduledExecutorService mReconnect =
            Executors.newSingleThreadScheduledExecutor(ThreadFactoryUtils.threadFactory(TAG));
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Frames written while not connected, guarded by the instance lock and sent in order right
     * after the next login.
     */
    private final List<String> mPendingFrames = new ArrayList<>();
    /**
     * The current socket, or null when none is open or opening; callbacks from any other socket
     * are ignored by comparing against it.
     */
    private WebSocket mWebSocket;
    /**
     * True only from onOpen until that socket is lost; while it is false, send queues frames
     * instead of writing them.
     */
    private boolean mConnected;
    /**
     * Keeps at most one reconnect task pending.
     */
    private boolean mReconnectScheduled;
    private String mUrl = "";
    /**
     * Highest seq seen, 0 until one arrives. It is written on the main thread in onFrame and read
     * in onOpen on an OkHttp thread, hence volatile.
     */
    private volatile int mLastSeq;

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class Instance {
        public static final WebSocketManager instance = new WebSocketManager();
    }

    public static WebSocketManager getInstance() {
        return Instance.instance;
    }

    private WebSocketManager() {
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getSaCampId() {
        return sSaCampId;
    }

    public static String getSectForceId() {
        return sSectForceId;
    }

    public static String getBattleRoomId() {
        return sBattleRoomId;
    }

    public static String getBattleCampRoomId() {
        return sBattleCampRoomId;
    }

    public static String getGameTeamRoomId() {
        return sGameTeamRoomId;
    }

    /**
     * The channel types whose messages go to the chat server over this connection (the rest go
     * through the game).
     */
    public static boolean isSendFromWebSocket(int channelType) {
        // Types 12 and 13 have room ids in getRoomId but are not in this set.
        return channelType == 0 || channelType == 1 || channelType == 2 || channelType == 7
                || channelType == 11 || channelType == 14 || channelType == 15
                || (channelType >= 1000 && channelType <= 1003);
    }

    public String getCurrentServerInfo() {
        return mUrl;
    }

    /**
     * Opens the connection unless it is open or opening. Without a server address (config not
     * read yet) or a user, it tries again after a pause.
     */
    public synchronized void connect() {
        // A non-null socket is open or still opening, so repeated calls never open a second one.
        if (mWebSocket != null) {
            return;
        }
        // Read again on every attempt, so a changed address takes effect on the next reconnect.
        mUrl = WebSocketUrlManager.getUrl();
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId())) {
            SDKLog.d(TAG, "connect: no server address or user yet");
            scheduleReconnect();
            return;
        }
        SDKLog.d(TAG, "connect " + mUrl);
        // Returns at once; the handshake runs in the background, and its outcome arrives through
        // Listener callbacks on OkHttp threads.
        mWebSocket = mClient.newWebSocket(new Request.Builder().url(mUrl).build(), new Listener());
    }

    private synchronized void scheduleReconnect() {
        if (mReconnectScheduled) {
            return;
        }
        mReconnectScheduled = true;
        // The flag is cleared before connect, so connect can schedule the next attempt if it still
        // lacks an address or user.
        mReconnect.schedule(() -> {
            synchronized (WebSocketManager.this) {
                mReconnectScheduled = false;
            }
            connect();
        }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (WebSocketManager.this) {
                // Without this check, a late callback from a socket already dropped by onLost
                // would mark the connection as open.
                if (webSocket != mWebSocket) {
                    return;
                }
                SDKLog.d(TAG, "onOpen");
                try {
                    JSONObject login = new JSONObject();
                    login.put("cmd", "login");
                    login.put("uid", UserManager.getInstance().getCurrentUserId());
                    login.putOpt("name", UserManager.getInstance().getCurrentUser().userName);
                    // Sent together with the rooms, so the server learns both the last seq this
                    // client holds and where to deliver.
                    login.put("lastSeq", mLastSeq);
                    login.put("rooms", getRooms());
                    webSocket.send(login.toString());
                } catch (Exception e) {
                    SDKLog.e(TAG, "login", e);
                }
                // The login goes out before the queued frames. A login that threw is only logged,
                // and the queue is flushed anyway.
                mConnected = true;
                for (String frame : mPendingFrames) {
                    webSocket.send(frame);
                }
                mPendingFrames.clear();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Parsing and handling run on the main thread in arrival order, so onFrame and
            // everything it calls run on a single thread.
            mMainHandler.post(() -> onFrame(text));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with the normal code 1000 and treats the socket as lost
            // at once, without waiting for onClosed.
            webSocket.close(1000, null);
            onLost(webSocket, "closing " + code);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onLost(webSocket, String.valueOf(t));
        }
    }

    private synchronized void onLost(WebSocket webSocket, String why) {
        // Only the current socket counts; a second report for the same socket, or any report for
        // an older one, finds mWebSocket changed and does nothing.
        if (webSocket != mWebSocket) {
            return;
        }
        SDKLog.d(TAG, "connection lost: " + why);
        mWebSocket = null;
        mConnected = false;
        scheduleReconnect();
    }

    private synchronized void send(JSONObject frame) {
        String text = frame.toString();
        // When not connected, the second check is skipped, so a null mWebSocket is never used.
        // OkHttp's send returns false once the socket is closing or its outgoing buffer is full;
        // those frames also wait for the next login.
        if (!mConnected || !mWebSocket.send(text)) {
            mPendingFrames.add(text);
        }
    }

    // ---- rooms

    public String getRoomId(int channelType) {
        // Types 0 and 7 share one room: serverId 5 gives country_5, and the alliance type gives
        // alliance_ plus the alliance id. Without a user, or for the alliance type without an
        // alliance, the result is empty. Other types may return null, which the callers here treat
        // as empty through TextUtils.isEmpty.
        UserInfo user = UserManager.getInstance().getCurrentUser();
        switch (channelType) {
            case 0:
            case 7:
                return user == null ? "" : "country_" + user.serverId;
            case 1:
                return user == null || TextUtils.isEmpty(user.allianceId) ? "" : "alliance_" + user.allianceId;
            case 12:
                return globalRandomRoomId;
            case 13:
                return localRandomRoomId;
            case 14:
                return sKnightTeamRoomId;
            case 15:
                return sGameTeamRoomId;
            case 1000:
                return sSaCampId;
            case 1001:
                return sSectForceId;
            case 1002:
                return sBattleRoomId;
            case 1003:
                return sBattleCampRoomId;
            default:
                return "";
        }
    }

    /** The battle room that the country channel also reaches while the player is in a battle. */
    public String getExtraRoomId(int channelType) {
        // Applies only while a battle room id is set, either by setBattleInfo or by joinOBChannel.
        if ((channelType == 0 || channelType == 7) && sBattleRoomId != null) {
            return sBattleRoomId;
        }
        return "";
    }

    private JSONArray getRooms() throws Exception {
        JSONArray rooms = new JSONArray();
        // Type 7 is left out because it shares type 0's room. Empty or null ids are skipped, so a
        // player without an alliance lists no alliance room.
        for (int type : new int[]{0, 1, 12, 13, 14, 15, 1000, 1001, 1002, 1003}) {
            String roomId = getRoomId(type);
            if (!TextUtils.isEmpty(roomId)) {
                JSONObject room = new JSONObject();
                room.put("roomId", roomId);
                room.put("channelType", type);
                rooms.put(room);
            }
        }
        return rooms;
    }

    /** Tells the server the rooms of the current user, e.g. after the alliance changed. */
    public void updateRooms() {
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", "rooms");
            frame.put("rooms", getRooms());
            // When offline, the frame is queued and goes out after the login, which already
            // carries the current rooms.
            send(frame);
        } catch (Exception e) {
            SDKLog.e(TAG, "updateRooms", e);
        }
    }

    /** The knight team's room, joined while the floating chat shows it; null leaves it. */
    public void setKnightTeamRoomId(String teamId) {
        // A null or empty id drops the room from the list that updateRooms sends.
        sKnightTeamRoomId = teamId;
        updateRooms();
    }

    public void joinSaCamp(String campId) {
        sSaCampId = campId;
        updateRooms();
    }

    public void joinSectForce(String sectForceId) {
        sSectForceId = sectForceId;
        updateRooms();
        // Observers of the sectForceRoomChanged key receive the new id, including null.
        LiveDataBus.get().with("sectForceRoomChanged", String.class).postValue(sectForceId);
    }

    /**
     * The battle server the game reached: its room, and the camp's room inside it when the game
     * names a camp.
     */
    public void setBattleInfo(int domainType, int serverType, int serverId, String attach) {
        // Example: domain 1, server type 2, server 30 and attach red give battle_1_2_30 and
        // battle_1_2_30_red; an empty attach clears the camp room.
        sBattleRoomId = "battle_" + domainType + "_" + serverType + "_" + serverId;
        sBattleCampRoomId = TextUtils.isEmpty(attach) ? null : sBattleRoomId + "_" + attach;
        updateRooms();
    }

    public void joinOBChannel(String roomId) {
        // Only the battle room changes; a camp room set by setBattleInfo stays as it is.
        sBattleRoomId = roomId;
        updateRooms();
    }

    public void leaveOBChannel(String roomId) {
        // Leaving a room that is not the current battle room changes nothing.
        if (roomId != null && roomId.equals(sBattleRoomId)) {
            sBattleRoomId = null;
            updateRooms();
        }
    }

    public void createRoom(String roomId, String name, int channelType, List<String> members) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", "room.create");
            frame.put("roomId", roomId);
            frame.put("name", name);
            frame.put("channelType", channelType);
            frame.put("members", new JSONArray(members));
            send(frame);
        } catch (Exception e) {
            SDKLog.e(TAG, "createRoom", e);
        }
    }

    public void inviteRoom(String roomId, List<String> members) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", "room.invite");
            frame.put("roomId", roomId);
            frame.put("members", new JSONArray(members));
            send(frame);
        } catch (Exception e) {
            SDKLog.e(TAG, "inviteRoom", e);
        }
    }

    // ---- sending

    public void sendMessageCommand(String cmd, String roomId, String content, int type, int sendTime,
                                   JSONObject extra, String media, String tag) {
        // The post value comes from extra, or 0 without it; the type is taken as given, not
        // derived from post.
        int post = extra == null ? 0 : extra.optInt("post");
        sendChat(cmd, "roomId", roomId, content, post, type, sendTime, extra, media, tag, null, null, 0);
    }

    public void sendMessageCommand(String cmd, int channelType, String content, int post, int sendTime, JSONObject extra) {
        // The room comes from the channel type, and the message type from post.
        sendChat(cmd, "roomId", getRoomId(channelType), content, post, MessageUtils.getMessageType(post), sendTime,
                extra, null, null, null, null, 0);
    }

    public void sendMessageCommand(String cmd, String uid, String content, int post, int type, int sendTime, JSONObject extra) {
        sendChat(cmd, "toUid", uid, content, post, type, sendTime, extra, null, null, null, null, 0);
    }

    public void sendRoomMsg(String msg, int sendLocalTime, ChatChannel channel, int post, String media) {
        sendChat("chat.room", "roomId", MessageUtils.getMessageRoomId(channel), msg, post, MessageUtils.getMessageType(post), sendLocalTime,
                null, media, null, null, null, 0);
    }

    public void sendRoomMsgWithAt(String msg, int sendLocalTime, ChatChannel channel, int post, String media, String atUids) {
        sendChat("chat.room", "roomId", MessageUtils.getMessageRoomId(channel), msg, post, MessageUtils.getMessageType(post), sendLocalTime,
                null, media, null, atUids, null, 0);
    }

    public void roomGroupSendMsg(String roomId, String msg, int post, String media, int sendLocalTime, String[] receivers) {
        sendChat("chat.room", "roomId", roomId, msg, post, MessageUtils.getMessageType(post), sendLocalTime,
                null, media, null, null, receivers, 0);
    }

    /** mailType: 0 normal, 1 mod, 2 drifting bottle, 3 nearby. */
    public void sendUserMsg(String uid, int sendLocalTime, String msg, int mailType, int post) {
        sendChat("chat.user", "toUid", uid, msg, post, MessageUtils.getMessageType(post), sendLocalTime,
                null, null, null, null, null, mailType);
    }

    public void singleChatSendMessageToUser(String uid, String extraJson, String msg) {
        JSONObject extra = null;
        try {
            // A malformed extra is logged, and the message goes out without it, with post 0.
            extra = TextUtils.isEmpty(extraJson) ? null : new JSONObject(extraJson);
        } catch (Exception e) {
            SDKLog.e(TAG, "singleChatSendMessageToUser extra:" + extraJson, e);
        }
        int post = extra == null ? 0 : extra.optInt("post");
        sendMessageCommand("chat.user", uid, msg, post, MessageUtils.getMessageType(post),
                TimeManager.getInstance().getCurrentTime(), extra);
    }

    private void sendChat(String cmd, String targetKey, String target, String msg, int post, int type, int sendTime,
                          JSONObject extra, String media, String tag, String at, String[] receivers, int mailType) {
        // A message without a target is dropped with only a log; nothing is queued.
        if (TextUtils.isEmpty(target)) {
            SDKLog.e(TAG, cmd + ": no " + targetKey);
            return;
        }
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", cmd);
            frame.put(targetKey, target);
            frame.put("msg", msg);
            frame.put("post", post);
            frame.put("type", type);
            // onChatMessage compares the sendTime of an own echo with sendLocalTime to find the
            // local sending item.
            frame.put("sendTime", sendTime);
            frame.put("mailType", mailType);
            frame.putOpt("userLang", ConfigManager.getInstance().gameLang);
            frame.putOpt("extra", extra);
            frame.putOpt("media", media);
            frame.putOpt("tag", tag);
            // An empty at string is left out, like the null fields that putOpt skips.
            frame.putOpt("at", TextUtils.isEmpty(at) ? null : at);
            if (receivers != null) {
                JSONArray array = new JSONArray();
                for (String uid : receivers) {
                    array.put(uid);
                }
                frame.put("receivers", array);
            }
            send(frame);
        } catch (Exception e) {
            SDKLog.e(TAG, "sendChat", e);
        }
    }

    /** type: 1 normal, 2 mod, 3 drifting bottle, 4 nearby. */
    public void deleteUserMessage(String uid, int type) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", "delete.user");
            frame.put("uid", uid);
            frame.put("type", type);
            send(frame);
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteUserMessage", e);
        }
    }

    public void deleteRoomMessage(String roomId) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", "delete.room");
            frame.put("roomId", roomId);
            send(frame);
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteRoomMessage", e);
        }
    }

    // ---- receiving (main thread)

    private void onFrame(String text) {
        try {
            JSONObject f = new JSONObject(text);
            // A missing seq reads as 0, and max keeps the highest value seen, so frames arriving
            // out of order never lower it.
            mLastSeq = Math.max(mLastSeq, f.optInt("seq"));
            String cmd = f.optString("cmd");
            if ("chat.room".equals(cmd) || "chat.user".equals(cmd)) {
                onChatMessage(cmd, f);
            } else if (cmd.startsWith("room.")) {
                onRoomChange(cmd, f);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onFrame " + text, e);
        }
    }

    private void onChatMessage(String cmd, JSONObject f) throws Exception {
        String uid = f.optString("uid");
        // Marks the sender's own echo, which may confirm a local sending item.
        boolean isSelf = uid.equals(UserManager.getInstance().getCurrentUserId());
        ChatChannel channel;
        if ("chat.user".equals(cmd)) {
            // A private conversation is keyed by the other party: the recipient for an own echo,
            // otherwise the sender.
            String other = isSelf ? f.optString("toUid") : uid;
            // An unknown sender or partner is asked of the game; a sender comes with its name.
            UserManager.checkUser(other, isSelf ? "" : f.optString("name"), 0);
            // Example: partner 123 with mailType 1 goes to channel 123@mod.
            channel = ChannelManager.getInstance().getChannel(2, other + getMailPostfix(f.optInt("mailType")));
        } else {
            if (!isSelf) {
                UserManager.checkUser(uid, f.optString("name"), 0);
            }
            int channelType = f.optInt("channelType");
            // System messages go to the country system channel for type 0, and to the alliance
            // system channel for any other type.
            if (ChatDBManager.isSystemMessage(f.optInt("post"), channelType)) {
                channel = channelType == 0 ? ChannelManager.getInstance().getCountrySysChannel()
                        : ChannelManager.getInstance().getAllianceSysChannel();
            } else if (channelType == 0) {
                channel = ChannelManager.getInstance().getCountryChannel();
            } else if (channelType == 1) {
                channel = ChannelManager.getInstance().getAllianceChannel();
            } else {
                channel = ChannelManager.getInstance().getChannel(channelType, f.optString("roomId"));
            }
        }
        if (channel == null) {
            SDKLog.d(TAG, "no channel for " + f);
            return;
        }
        // A channel whose history is not loaded yet loads it before the new message is added.
        if (!channel.hasInitLoaded()) {
            channel.loadMoreMsg();
        }
        String msg = f.optString("msg");
        int sendTime = f.optInt("sendTime");
        // Only the player's own messages are matched to a local sending item.
        MsgItem item = isSelf ? findSending(channel, msg, sendTime) : null;
        if (item != null) {
            // The player's own message is in the language that its send gave.
            item.originalLang = f.optString("userLang", null);
        }
        // A refusal that matches no sending item is dropped.
        if (f.has("code")) {
            // The server refused the send: the row shows the failure and the code's tip.
            if (item != null) {
                channel.sendingMsgList.remove(item);
                item.sendState = MsgItem.SEND_FAILED;
                item.sendErrorCode = f.optString("code");
                // The ban time comes from the frame's time field, or 0 if it is missing.
                item.sendErrorBanTime = f.optLong("time");
                DBManager.getInstance().updateMessage(item, channel.getChatTable());
                MessageWrapper.getInstance().onMessageReceive(channel, item);
            }
            return;
        }
        if (item != null) {
            // The server's copy confirms the local one that was sending.
            channel.sendingMsgList.remove(item);
            item.createTime = f.optInt("createTime");
            item.sequenceId = f.optInt("seq");
            item.sendState = MsgItem.SEND_SUCCESS;
            // The local item may already be in msgList; this check keeps it from being added
            // twice.
            if (!channel.msgList.contains(item)) {
                channel.msgList.add(item);
            }
            DBManager.getInstance().updateMessage(item, channel.getChatTable());
        } else {
            item = new MsgItem(uid, true, isSelf, channel.channelType, f.optInt("post"), msg, sendTime);
            item.createTime = f.optInt("createTime");
            item.sequenceId = f.optInt("seq");
            item.sendState = MsgItem.SEND_SUCCESS;
            item.chatChannel = channel;
            item.originalLang = f.optString("userLang", null);
            // A filtered message is not stored, not counted as unread and not passed on.
            if (MaskWordManager.isMaskWord(item) || MaskWordManager.isCountryFilter(item)) {
                SDKLog.d(TAG, "filtered by the language white list or the country filter: " + f);
                return;
            }
            Object extra = f.opt("extra");
            // The extra is kept as its JSON text, whatever its shape.
            item.attachmentId = extra == null ? null : extra.toString();
            item.media = f.optString("media", null);
            if (item.isRedPackageMessage()) {
                // A red package arrives unopened; opening it gives its state.
                item.messageState = MsgItem.RED_PACKAGE_UNHANDLE;
            }
            if (extra instanceof JSONObject) {
                // A voice message carries its file in the extra (RoomMessageSender.voiceExtra).
                JSONObject media = (JSONObject) extra;
                item.mediaUrl = media.optString("mediaUrl", null);
                item.mediaMd5 = media.optString("mediaMd5", null);
                item.mediaDuration = media.optInt("mediaDuration");
            }
            String at = f.optString("at", null);
            if (!TextUtils.isEmpty(at)) {
                item.inputAtList = JSON.parseArray(at, InputAtContent.class);
            }
            channel.msgList.add(item);
            if (!isSelf) {
                // Own messages that arrive without a sending item do not add to the unread count.
                channel.unreadCount++;
            }
            DBManager.getInstance().insertMessages(new MsgItem[]{item}, channel.getChatTable());
            DBManager.getInstance().updateChannel(channel);
            if (TranslateHelper.isInChatTranslate()) {
                TranslateHelper.autoTranslate(channel.channelType, channel.channelID, new MsgItem[]{item});
            }
        }
        // Both a confirmed own message and a new message reach the listener.
        MessageWrapper.getInstance().onMessageReceive(channel, item);
    }

    /** The sending item of the same text, the one of the same send time first. */
    private MsgItem findSending(ChatChannel channel, String msg, int sendTime) {
        // Example: sending items A(hi, 100) and B(hi, 105). An echo of hi at 105 returns B; one at
        // 110 returns A, the first item with the same text. Null entries are skipped.
        MsgItem found = null;
        for (MsgItem item : channel.sendingMsgList) {
            if (item != null && TextUtils.equals(item.msg, msg)) {
                if (item.sendLocalTime == sendTime) {
                    return item;
                }
                if (found == null) {
                    found = item;
                }
            }
        }
        return found;
    }

    private static String getMailPostfix(int mailType) {
        // Maps mailType to the channel-id suffix, using the same values as sendUserMsg; any other
        // value shares the plain box.
        switch (mailType) {
            case 1:
                return "@mod";
            case 2:
                return "@driftingbottle";
            case 3:
                return "@nearby";
            default:
                return "";
        }
    }

    private void onRoomChange(String cmd, JSONObject f) {
        String roomId = f.optString("roomId");
        // Without a channelType, the room is treated as type 3.
        int channelType = f.optInt("channelType", 3);
        String currentUid = UserManager.getInstance().getCurrentUserId();
        List<String> uids = toList(f.optJSONArray("uids"));
        // Example: room.rename becomes group_rename, and room.create becomes group_create.
        String action = "group_" + cmd.substring("room.".length());
        ChatChannel channel = ChannelManager.getInstance().getChannel(channelType, roomId);
        // When the current user is among the quitters, the channel is deleted. Any other change
        // refreshes the channel's name, owner and members and saves it.
        if ("room.quit".equals(cmd) && uids.contains(currentUid)) {
            ChannelManager.getInstance().deleteChannel(channel);
        } else {
            if ("room.quit".equals(cmd)) {
                // Another member left: for this user's screens a member is gone.
                action = "group_kick";
            }
            // Missing fields read as empty strings or an empty list, and they replace the old
            // values.
            channel.nameText = f.optString("name");
            channel.roomOwner = f.optString("owner");
            channel.memberUidArray = toList(f.optJSONArray("members"));
            DBManager.getInstance().updateChannel(channel);
        }
        Map<String, String> args = new HashMap<>();
        args.put("action_name", action);
        args.put("group_arg_id", roomId);
        args.put("group_arg_name", f.optString("name"));
        // ConversationType: 7 cross-server group, 4 group.
        args.put("group_arg_type", String.valueOf(channelType == 11 ? 7 : 4));
        args.put("group_arg_creator", f.optString("owner"));
        // Example: uids a and b give a|b.
        args.put("group_arg_members", TextUtils.join("|", uids));
        MessageWrapper.getInstance().onGroupChange(args);
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A missing array gives an empty list; optString turns non-string entries into strings.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}

/*
 * Answers display questions about messages that carry extra data (common and game-share messages),
 * and sends common messages built from JSON. On the read side, each method first checks the
 * message kind and whether MsgItem reports that kind as supported. It then reads the MessageExtra,
 * or falls back to the item's plain msg text or a localized placeholder. On the send side, the
 * JSON is parsed into a CommonMessage and routed by channel type to one sender per destination.
 * Each sender adds the game language to the extra JSON before handing it to WebSocketManager. All
 * members are static and the class keeps no state of its own.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.message.CommonMessage;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.MessageUtils;

import org.json.JSONObject;

public class CommonMessageHelper {

    private static final String TAG = "CommonMessageHelper";

    /**
     * True for common and common system messages alike; a null item is never a common message.
     */
    public static boolean isCommonMessage(MsgItem msgItem) {
        return msgItem != null && (msgItem.isCommonMsg() || msgItem.isCommonSysMsg());
    }

    /**
     * The kind check is gated by the global MsgItem switch, so a common message still reads false
     * while common support is off.
     */
    public static boolean isSupportCommonMessage(MsgItem msgItem) {
        return MsgItem.isSupportCommonMsg() && isCommonMessage(msgItem);
    }

    public static boolean isGameShare(MsgItem msgItem) {
        return msgItem != null && msgItem.isGameShareMessage();
    }

    public static boolean isSupportGameMessage(MsgItem msgItem) {
        return MsgItem.isSupportGameShare() && isGameShare(msgItem);
    }

    /**
     * Covers the two kinds the bubble methods serve: a supported common message or a supported
     * game share.
     */
    private static boolean isSupport(MsgItem msgItem) {
        return isSupportCommonMessage(msgItem) || isSupportGameMessage(msgItem);
    }

    /**
     * Requires common-message support; a message without extra never shows the horn.
     */
    public static boolean isCommonHorn(MsgItem msgItem) {
        if (!isSupportCommonMessage(msgItem)) {
            return false;
        }
        MessageExtra messageExtra = msgItem.getMessageExtra();
        return messageExtra != null && messageExtra.isShowHorn();
    }

    /**
     * Follows the same choice as getBubbleImage: the clicked bubble counts only once the message
     * has been clicked, otherwise the normal bubble decides.
     */
    public static boolean hasBubbleImage(MsgItem msgItem) {
        if (!isSupport(msgItem)) {
            return false;
        }
        MessageExtra messageExtra = msgItem.getMessageExtra();
        if (messageExtra != null && messageExtra.hasClicked() && messageExtra.hasClickBubbleImage()) {
            return true;
        }
        return messageExtra != null && messageExtra.hasBubbleImage();
    }

    public static String getBubbleImage(MsgItem msgItem) {
        if (!isSupport(msgItem)) {
            return null;
        }
        MessageExtra messageExtra = msgItem.getMessageExtra();
        if (messageExtra == null) {
            return null;
        }
        // After a click, the clicked bubble takes precedence over the normal one; if there is no
        // clicked image, the normal image is used.
        if (messageExtra.hasClicked() && messageExtra.hasClickBubbleImage()) {
            String clickResName = messageExtra.getClickBubbleImage();
            // The {isSelfMessage} placeholder becomes right for the user's own messages and left
            // for others, e.g. bubble_{isSelfMessage} becomes bubble_right when the message is the
            // user's own.
            if (msgItem.isSelfMsg()) {
                return clickResName.replace("{isSelfMessage}", "right");
            } else {
                return clickResName.replace("{isSelfMessage}", "left");
            }
        }
        if (messageExtra.hasBubbleImage()) {
            String resName = messageExtra.getBubbleImage();
            if (msgItem.isSelfMsg()) {
                return resName.replace("{isSelfMessage}", "right");
            } else {
                return resName.replace("{isSelfMessage}", "left");
            }
        }

        return null;
    }

    public static String getBubbleName(MsgItem msgItem) {
        String bubbleName = getBubbleImage(msgItem);
        if (TextUtils.isEmpty(bubbleName)) {
            return null;
        }
        // Keeps only the text after the last slash: a/b/bubble_right yields bubble_right, a name
        // with no slash yields null, and a trailing slash yields an empty string.
        int start = bubbleName.lastIndexOf("/");
        if (start >= 0 && start <= bubbleName.length() - 1) {
            return bubbleName.substring(start + 1);
        }
        return null;
    }

    /**
     * Game shares use the extra's title when supported, or a localized placeholder when not. Every
     * other message, and a supported game share without extra, falls back to msg.
     */
    public static String getMessageTitle(MsgItem msgItem) {
        if (msgItem == null) {
            return "";
        }
        if (isGameShare(msgItem)) {
            if (MsgItem.isSupportGameShare()) {
                MessageExtra messageExtra = msgItem.getMessageExtra();
                if (messageExtra != null) {
                    return messageExtra.getTitle();
                }
            } else {
                return LanguageManager.getLangByKey("105110");
            }
        }
        return msgItem.msg;
    }

    /**
     * Span version of getMessageTitle, except that an unsupported game share yields an empty span
     * rather than placeholder text; hasExpired is passed through to the extra's title span.
     */
    public static Spannable getMessageTitleSpan(MsgItem msgItem, boolean hasExpired) {
        if (msgItem == null) {
            return new SpannableString("");
        }
        if (isGameShare(msgItem)) {
            if (MsgItem.isSupportGameShare()) {
                MessageExtra messageExtra = msgItem.getMessageExtra();
                if (messageExtra != null) {
                    return messageExtra.getTitleSpan(hasExpired);
                }
            } else {
                return new SpannableString("");
            }
        }
        return new SpannableString(msgItem.msg);
    }

    /**
     * Common messages are checked before game shares, so a message that is both is treated as
     * common. An unsupported kind returns the localized placeholder, and a supported message
     * without extra falls back to msg.
     */
    public static String getMessageContent(MsgItem msgItem) {
        if (msgItem == null) {
            return "";
        }
        if (isCommonMessage(msgItem)) {
            if (MsgItem.isSupportCommonMsg()) {
                MessageExtra messageExtra = msgItem.getMessageExtra();
                if (messageExtra != null) {
                    return messageExtra.getContent();
                }
            } else {
                return LanguageManager.getLangByKey("105110");
            }
        } else if (isGameShare(msgItem)) {
            if (MsgItem.isSupportGameShare()) {
                MessageExtra messageExtra = msgItem.getMessageExtra();
                if (messageExtra != null) {
                    return messageExtra.getContent();
                }
            } else {
                return LanguageManager.getLangByKey("105110");
            }
        }

        return msgItem.msg;
    }

    /**
     * Same branching as getMessageContent but returns spans, so the placeholder string is wrapped
     * in a SpannableString.
     */
    public static Spannable getMessageSpan(MsgItem msgItem) {
        if (msgItem == null) {
            return new SpannableString("");
        }
        if (isCommonMessage(msgItem)) {
            if (MsgItem.isSupportCommonMsg()) {
                MessageExtra messageExtra = msgItem.getMessageExtra();
                if (messageExtra != null) {
                    return messageExtra.getContentSpan();
                }
            } else {
                String msg = LanguageManager.getLangByKey("105110");
                return new SpannableString(msg);
            }
        } else if (isGameShare(msgItem)) {
            if (MsgItem.isSupportGameShare()) {
                MessageExtra messageExtra = msgItem.getMessageExtra();
                if (messageExtra != null) {
                    return messageExtra.getContentSpan();
                }
            } else {
                String msg = LanguageManager.getLangByKey("105110");
                return new SpannableString(msg);
            }
        }

        return new SpannableString(msgItem.msg);
    }

    /**
     * Only a supported game share with an extra can expire; everything else reports false.
     */
    public static boolean isSupportExpire(MsgItem msgItem) {
        if (msgItem == null) {
            return false;
        }
        if (isGameShare(msgItem) && MsgItem.isSupportGameShare()) {
            MessageExtra messageExtra = msgItem.getMessageExtra();
            if (messageExtra != null) {
                return messageExtra.isSupportExpire();
            }
        }
        return false;
    }

    /**
     * Returns an empty span whenever the kind, support and extra conditions of isSupportExpire do
     * not all hold.
     */
    public static Spannable getExpireTip(MsgItem msgItem) {
        if (msgItem == null) {
            return new SpannableString("");
        }
        if (isGameShare(msgItem) && MsgItem.isSupportGameShare()) {
            MessageExtra messageExtra = msgItem.getMessageExtra();
            if (messageExtra != null) {
                return messageExtra.getExpireSpan();
            }
        }
        return new SpannableString("");
    }

    /**
     * Returns 0 for anything that is not a supported game share with an extra, so callers cannot
     * tell such messages apart from a zero duration.
     */
    public static int getExpireDuration(MsgItem msgItem) {
        if (msgItem == null) {
            return 0;
        }
        if (isGameShare(msgItem) && MsgItem.isSupportGameShare()) {
            MessageExtra messageExtra = msgItem.getMessageExtra();
            if (messageExtra != null) {
                return messageExtra.getExpireDuration();
            }
        }

        return 0;
    }

    /**
     * Entry point for sending a common message from JSON. Empty JSON, a failed parse and any
     * exception thrown by a sender are all caught and only logged, so callers get no failure
     * signal.
     */
    public static void sendCommonMessage(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null");
            }
            SDKLog.d(TAG,"sendCommonMessage json:"+json);
            CommonMessage commonMessage = CommonMessage.parse(json);
            if (commonMessage == null) {
                throw new IllegalArgumentException("Common message parse json failed!");
            }
            // TYPE_ALL sends to country first, then alliance. If the country send throws, the
            // alliance send is skipped; a missing alliance channel only ends the alliance half
            // quietly.
            if (commonMessage.getChannelType() == CommonMessage.TYPE_ALL) {
                //same time
                sendCountryMessage(commonMessage);
                sendAllianceMessage(commonMessage);
            } else if (commonMessage.getChannelType() == CommonMessage.TYPE_COUNTRY) {
                //country only
                sendCountryMessage(commonMessage);
            } else if (commonMessage.getChannelType() == CommonMessage.TYPE_ALLIANCE) {
                //alliance only
                sendAllianceMessage(commonMessage);
            } else if (commonMessage.getChannelType() == CommonMessage.TYPE_USER) {
                sendUserMessage(commonMessage);
            } else if (commonMessage.getChannelType() == CommonMessage.TYPE_GROUP) {
                sendGroupMessage(commonMessage);
            } else if (commonMessage.getChannelType() == 15) {
                sendWorldChampionShipMessage(commonMessage);
            } else if (commonMessage.getChannelType() == 1000) {
                // sa camp only
                sendSaCampMessage(commonMessage);
            } else if (commonMessage.getChannelType() == 1001) {
                // sect force only
                sendSectForceMessage(commonMessage);
            } else if (commonMessage.getChannelType() == 1002) {
                // battle room only
                sendBattleMessage(commonMessage);
            } else if (commonMessage.getChannelType() == 1003) {
                // battle camp only
                sendBattleCampMessage(commonMessage);
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"sendCommonMessage err:",e);
        }
    }

    /**
     * The type re-check only matters for other callers, since calls from sendCommonMessage always
     * pass it.
     */
    private static void sendSaCampMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != 1000) {
            throw new UnsupportedOperationException("No contain sa camp type!");
        }
        // The message's channel id must be non-empty, but the room actually sent to is the id
        // returned by WebSocketManager.getSaCampId.
        if (TextUtils.isEmpty(commonMessage.getChannelId())) {
            throw new IllegalArgumentException("SaCampId is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        // putOpt adds the current game language to the extra sent with the message, and skips the
        // key when the language is null.
        extra.putOpt("userLang", ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        String saCampId = WebSocketManager.getSaCampId();
        // Room sends pass the message type derived from the post value, followed by null and a
        // null tag.
        WebSocketManager.getInstance().sendMessageCommand("chat.room", saCampId, commonMessage.getContent(),
                MessageUtils.getMessageType(commonMessage.getPost()), TimeManager.getInstance().getCurrentTime(), extra, null, null);
    }

    /**
     * Same flow as sendSaCampMessage, sending to the room id from WebSocketManager.getSectForceId.
     */
    private static void sendSectForceMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != 1001) {
            throw new UnsupportedOperationException("No contain sect force type!");
        }
        if (TextUtils.isEmpty(commonMessage.getChannelId())) {
            throw new IllegalArgumentException("sectForceId is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang", ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        String sectForceId = WebSocketManager.getSectForceId();

        WebSocketManager.getInstance()
                .sendMessageCommand("chat.room", sectForceId, commonMessage.getContent(),
                        MessageUtils.getMessageType(commonMessage.getPost()), TimeManager.getInstance().getCurrentTime(), extra, null, null);
    }
    /**
     * Unlike the other room senders, an empty battle room id ends the send with a debug log rather
     * than an exception, and the send carries the battle tag.
     */
    private static void sendBattleMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != 1002) {
            throw new UnsupportedOperationException("No contain Battle type!");
        }
        if (TextUtils.isEmpty(commonMessage.getChannelId())) {
            throw new IllegalArgumentException("BattleId is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang", ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        String battleRoomId = WebSocketManager.getBattleRoomId();
        if(TextUtils.isEmpty(battleRoomId)) {
            Log.d(TAG, "sendBattleMessage error: battleRoom id is empty");
            return;
        }
        WebSocketManager.getInstance()
            .sendMessageCommand("chat.room", battleRoomId, commonMessage.getContent(),
            MessageUtils.getMessageType(commonMessage.getPost()), TimeManager.getInstance().getCurrentTime(), extra,
            null, "battle");
    }

    /**
     * Same flow with the battleCamp tag; the room id from WebSocketManager is passed on as
     * returned.
     */
    private static void sendBattleCampMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != 1003) {
            throw new UnsupportedOperationException("No contain Battle Camp type!");
        }
        if (TextUtils.isEmpty(commonMessage.getChannelId())) {
            throw new IllegalArgumentException("BattleCampId is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang", ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        String battleCampRoomId = WebSocketManager.getBattleCampRoomId();
        WebSocketManager.getInstance().sendMessageCommand("chat.room", battleCampRoomId, commonMessage.getContent(),
            MessageUtils.getMessageType(commonMessage.getPost()), TimeManager.getInstance().getCurrentTime(), extra, null, "battleCamp");
    }

    /**
     * A missing country channel throws, which under TYPE_ALL also cancels the alliance send. The
     * destination argument is the channel's channelType, and this overload receives the raw post
     * value instead of a derived message type.
     */
    private static void sendCountryMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != CommonMessage.TYPE_COUNTRY && commonMessage.getChannelType() != CommonMessage.TYPE_ALL) {
            throw new UnsupportedOperationException("No contain country type!");
        }
        ChatChannel countryChannel = ChannelManager.getInstance().getCountryChannel();
        if (countryChannel == null) {
            throw new IllegalArgumentException("Country channel is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang",  ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        WebSocketManager.getInstance().sendMessageCommand("chat.room", countryChannel.channelType, commonMessage.getContent(),
                commonMessage.getPost(), TimeManager.getInstance().getCurrentTime(), extra);
    }

    /**
     * A missing alliance channel is logged and skipped instead of thrown, so a TYPE_ALL message
     * still reaches the country channel.
     */
    private static void sendAllianceMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != CommonMessage.TYPE_ALLIANCE && commonMessage.getChannelType() != CommonMessage.TYPE_ALL) {
            throw new UnsupportedOperationException("No contain alliance type!");
        }
        ChatChannel allianceChannel = ChannelManager.getInstance().getAllianceChannel();
        if (allianceChannel == null) {
            SDKLog.d(TAG,"Not has alliance channel!");
            return;
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang",  ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        WebSocketManager.getInstance().sendMessageCommand("chat.room", allianceChannel.channelType, commonMessage.getContent(),
                commonMessage.getPost(), TimeManager.getInstance().getCurrentTime(), extra);
    }

    /**
     * Direct message: the channel id is the target user id and goes over the chat.user command,
     * with both the raw post and its derived message type.
     */
    private static void sendUserMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != CommonMessage.TYPE_USER) {
            throw new UnsupportedOperationException("No contain user type!");
        }
        if (TextUtils.isEmpty(commonMessage.getChannelId())) {
            throw new IllegalArgumentException("User id is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang",  ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        String uid = commonMessage.getChannelId();
        WebSocketManager.getInstance().sendMessageCommand("chat.user", uid, commonMessage.getContent(),
                commonMessage.getPost(), MessageUtils.getMessageType(commonMessage.getPost()), TimeManager.getInstance().getCurrentTime(), extra);
    }

    /**
     * Public, unlike the other senders; here the message's own channel id is the room id sent to.
     */
    public static void sendGroupMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != CommonMessage.TYPE_GROUP) {
            throw new UnsupportedOperationException("No contain group type!");
        }
        if (TextUtils.isEmpty(commonMessage.getChannelId())) {
            throw new IllegalArgumentException("Group id is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang",  ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        String groupId = commonMessage.getChannelId();

        WebSocketManager.getInstance().sendMessageCommand("chat.room", groupId, commonMessage.getContent(),
                MessageUtils.getMessageType(commonMessage.getPost()), TimeManager.getInstance().getCurrentTime(), extra, null, null);
    }

    /**
     * Public; requires a channel id but sends to the team room id held by WebSocketManager.
     */
    public static void sendWorldChampionShipMessage(CommonMessage commonMessage) throws Exception {
        if (commonMessage.getChannelType() != 15) {
            throw new UnsupportedOperationException("No contain world champion ship type!");
        }
        if (TextUtils.isEmpty(commonMessage.getChannelId())) {
            throw new IllegalArgumentException("WorldChampionShip id is null");
        }
        JSONObject extra = commonMessage.getExtra().toJson();
        extra.putOpt("userLang",  ConfigManager.getInstance().gameLang);
        SDKLog.d(TAG,"sendCommonMessage extra:"+extra);
        String gameTeamRoomId = WebSocketManager.getGameTeamRoomId();

        WebSocketManager.getInstance().sendMessageCommand("chat.room", gameTeamRoomId, commonMessage.getContent(),
                MessageUtils.getMessageType(commonMessage.getPost()), TimeManager.getInstance().getCurrentTime(), extra, null, null);
    }
}

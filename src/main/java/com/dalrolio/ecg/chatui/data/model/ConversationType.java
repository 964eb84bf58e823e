/*
 * Translates between the UI's conversation type codes and the chat service's numeric channel
 * types, in both directions. A ChatChannel is first checked for the random chat rooms currently
 * held in WebSocketManager, and only then mapped by its channelType through the numeric switch.
 * The mapping is not one-to-one for system conversations: channel types 8 and 10 both become
 * TYPE_SYSTEM, so turning a system type back into a channel type also needs the conversation id.
 */
package com.dalrolio.ecg.chatui.data.model;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.BaseConversation;

public final class ConversationType {
    /**
     * Returned by the channel-to-conversation mapping for any channel type it does not know.
     */
    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_COUNTRY = 1;
    public static final int TYPE_ALLIANCE = 2;
    public static final int TYPE_SINGLE = 3;
    public static final int TYPE_GROUP = 4;
    public static final int TYPE_LOCAL_GROUP = 5;
    public static final int TYPE_GLOBAL_GROUP = 6;
    public static final int TYPE_CROSS_GROUP = 7;
    public static final int TYPE_BATTLE = 8;
    public static final int TYPE_KNIGHT_TEAM = 9;
    public static final int TYPE_WORLD_CHAMPIONSHIP_TEAM = 10;
    /**
     * From TYPE_SA_CAMP_TEAM upward the conversation type and the channel type use the same
     * number, so 1000 through 1003 map to themselves in both directions.
     */
    public static final int TYPE_SA_CAMP_TEAM = 1000;
    public static final int TYPE_SECT_FORCE_TEAM = 1001;
    public static final int TYPE_BATTLE_CHAT_TEAM = 1002;
    public static final int TYPE_BATTLE_CHAT_CAMP_TEAM = 1003;
    /**
     * Maps to channel type 6, not 999.
     */
    public static final int TYPE_UI_CUSTOM = 999;

    /**
     * A null channel is treated as a single chat rather than as TYPE_DEFAULT.
     */
    public static int wrapConversationType(ChatChannel conversation) {
        if (conversation == null) {
            return TYPE_SINGLE;
        }
        // The random chat override applies only to random chat channels with a non-empty id; every
        // other channel, including a random chat that matches neither room, falls through to the
        // numeric mapping below.
        if (ChannelUtils.isRandomChat(conversation.channelType) && !TextUtils.isEmpty(conversation.channelID)) {
            // The id must equal the current global room id held in WebSocketManager, and that
            // room's group must be "global"; the same channel can therefore change type when those
            // shared fields change.
            if (conversation.channelID.equals(WebSocketManager.globalRandomRoomId) && "global".equals(WebSocketManager.globalRandomGroup)) {
                return TYPE_GLOBAL_GROUP;
            } else if (conversation.channelID.equals(WebSocketManager.localRandomRoomId) && "local".equals(WebSocketManager.localRandomGroup)) {
                return TYPE_LOCAL_GROUP;
            }
        }

        return wrapConversationType(conversation.channelType);
    }

    /**
     * A system conversation has two possible channel types: the country system id gives 10 and any
     * other id, null included, gives 8. Every other type is passed on to the single-argument
     * overload.
     */
    public static int toChannelType(String id, int type) {
        if (type == ConversationType.TYPE_SYSTEM) {
            if (BaseConversation.ID_SYSTEM_COUNTRY.equals(id)) {
                return 10;
            } else {
                return 8;
            }
        } else {
            return toChannelType(type);
        }
    }

    // Maps a conversation type to the chat service channel type
    public static int toChannelType(int type) {
        // TYPE_SYSTEM and TYPE_DEFAULT both reach the default case and give -1, so callers with
        // system conversations must use the id-aware overload. For example, TYPE_GLOBAL_GROUP (6)
        // gives channel type 12.
        switch (type) {
            case TYPE_COUNTRY:
                return 0;
            case TYPE_ALLIANCE:
                return 1;
            case TYPE_SINGLE:
                return 2;
            case TYPE_GROUP:
                return 3;
            case TYPE_GLOBAL_GROUP:
                return 12;
            case TYPE_LOCAL_GROUP:
                return 13;
            case TYPE_CROSS_GROUP:
                return 11;
            case TYPE_BATTLE:
                return 7;
            case TYPE_KNIGHT_TEAM:
                return 14;
            case TYPE_WORLD_CHAMPIONSHIP_TEAM:
                return 15;
            case TYPE_SA_CAMP_TEAM:
                return 1000;
            case TYPE_SECT_FORCE_TEAM:
                return 1001;
            case TYPE_BATTLE_CHAT_TEAM:
                return 1002;
            case TYPE_BATTLE_CHAT_CAMP_TEAM:
                return 1003;
            case TYPE_UI_CUSTOM:
                return 6;
            default:
                return -1;
        }
    }

    // Maps a chat service channel type to the conversation type
    public static int wrapConversationType(int channelType) {
        // This is the inverse of toChannelType, except that 8 and 10 both collapse to TYPE_SYSTEM.
        // For example, channel 12 gives TYPE_GLOBAL_GROUP (6) and channel 6 gives TYPE_UI_CUSTOM
        // (999).
        switch (channelType) {
            case 0:
                return ConversationType.TYPE_COUNTRY;
            case 1:
                return ConversationType.TYPE_ALLIANCE;
            case 2:
                return ConversationType.TYPE_SINGLE;
            case 3:
                return ConversationType.TYPE_GROUP;
            case 12:
                return ConversationType.TYPE_GLOBAL_GROUP;
            case 13:
                return ConversationType.TYPE_LOCAL_GROUP;
            case 11:
                return ConversationType.TYPE_CROSS_GROUP;
            case 7:
                return ConversationType.TYPE_BATTLE;
            case 14:
                return ConversationType.TYPE_KNIGHT_TEAM;
            case 15:
                return ConversationType.TYPE_WORLD_CHAMPIONSHIP_TEAM;
            case 1000:
                return ConversationType.TYPE_SA_CAMP_TEAM;
            case 1001:
                return ConversationType.TYPE_SECT_FORCE_TEAM;
            case 1002:
                return ConversationType.TYPE_BATTLE_CHAT_TEAM;
            case 1003:
                return ConversationType.TYPE_BATTLE_CHAT_CAMP_TEAM;
            case 10:
                return ConversationType.TYPE_SYSTEM;
            case 8:
                return ConversationType.TYPE_SYSTEM;
            case 6:
                return ConversationType.TYPE_UI_CUSTOM;
            default:
                return TYPE_DEFAULT;
        }
    }
}

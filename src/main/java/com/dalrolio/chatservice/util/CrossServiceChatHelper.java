/*
 * Helpers for cross-service group chats. They build and parse group channel IDs of the form
 * apply_<appId>_<creator>_<alliance>, derive localized creator names and titles, turn member
 * attributes carried as JSON in a message into text, and keep a per-user, per-alliance boolean in
 * SharedPreferences. Each isCrossServiceGroup overload first asks isSupport, so all of them return
 * false while the feature switch is off. To find a creator, the code prefers the channel's
 * roomOwner, falls back to parsing the channel ID, and then resolves the user through UserManager
 * for display.
 */
package com.dalrolio.chatservice.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossServiceChatHelper {
    private static final String TAG = "CrossServiceChatHelper";
    /**
     * Only this bare prefix is matched by isCrossServiceGroup(String), with no app ID after it.
     */
    private static final String CROSS_SERVICE_GROUP_PREFIX = "apply_";
    /**
     * The fields are app ID, creator uid and alliance name. getCrossServiceCreator and
     * getAllianceId split on underscores to read them back.
     */
    private static final String CROSS_SERVICE_GROUP_ID_FORMAT = "apply_%s_%s_%s";
    private static final String CROSS_SERVICE_GROUP_FILE = "cross_service_group_file";

    /**
     * Reads the flag that setMemberAttribute stores under uid_alliance. It returns false when
     * there is no current user, the alliance is empty, the flag was never set, or any exception is
     * thrown, for example when hostActivity is unavailable.
     */
    public static boolean hasMemberAttribute(String alliance) {
        try {
            String uid = UserManager.getInstance().getCurrentUserId();
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(alliance)) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sp = ChatServiceController.hostActivity.getSharedPreferences(CROSS_SERVICE_GROUP_FILE, 0);
                String key = getCrossServiceGroupKey(uid, alliance);
                return sp.getBoolean(key, false);
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "hasSendMemberAttribute", e);
            return false;
        }
    }

    public static void setMemberAttribute(String alliance, boolean value) {
        try {
            String uid = UserManager.getInstance().getCurrentUserId();
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(alliance)) {
                SharedPreferences sp = ChatServiceController.hostActivity.getSharedPreferences(CROSS_SERVICE_GROUP_FILE, 0);
                String key = getCrossServiceGroupKey(uid, alliance);
                // apply() writes to disk in the background, but SharedPreferences updates its
                // in-memory copy at once, so a following hasMemberAttribute call sees the new
                // value.
                sp.edit().putBoolean(key, value).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "setSendMemberAttribute", e);
        }
    }

    private static String getCrossServiceGroupKey(String uid, String alliance) {
        // For example, uid "123" and alliance "abc" give the key "123_abc", so each user keeps a
        // separate flag per alliance.
        return String.format("%s_%s", new Object[]{uid, alliance});
    }

    /**
     * With appId "X", creator "77" and allianceName "A", the result is "apply_X_77_A".
     */
    public static String getCrossServiceGroupId(String allianceName, String creator) {
        String appId = WebSocketManager.getAppId();
        return String.format(CROSS_SERVICE_GROUP_ID_FORMAT, new Object[]{appId, creator, allianceName});
    }

    public static String getCrossServiceGroupName(ChatChannel channel) {
        if (channel == null) {
            return "";
        } else {
            // The creator name comes first and the localized suffix for key 173298 follows. An
            // unknown creator leaves only the suffix.
            StringBuilder sb = new StringBuilder(getCreatorName(channel));
            sb.append(LanguageManager.getLangByKey("173298"));

            return sb.toString();
        }
    }

    public static String getCrossServiceGroupName(UserInfo user) {
        // A null user makes getCreatorName return "", so the name is just the suffix.
        StringBuilder sb = new StringBuilder(getCreatorName(user));
        sb.append(LanguageManager.getLangByKey("173298"));

        return sb.toString();
    }

    public static String getCrossServiceAttributeTitle(UserInfo user) {
        if (user != null) {
            // A serverId of zero or less is shown as "0".
            String server = "0";
            if (user.serverId > 0L) {
                server = user.serverId + "";
            }

            return LanguageManager.getLangByKey("173299", new Object[]{server, UserManager.getInstance().getNameStr(user.uid)});
        } else {
            return "";
        }
    }

    public static String getCreatorName(ChatChannel channel) {
        // Returns "" whenever the creator uid cannot be found or UserManager has no record of that
        // user.
        String uid = getCrossServiceCreator(channel);
        if (TextUtils.isEmpty(uid)) {
            return "";
        } else {
            UserInfo user = UserManager.getInstance().getUser(uid);
            if (user == null) {
                return "";
            } else {
                return getCreatorName(user);
            }
        }
    }

    public static String getCreatorName(UserInfo user) {
        if (user != null) {
            String server = "0";
            if (user.serverId > 0L) {
                server = user.serverId + "";
            }

            return LanguageManager.getLangByKey("173297", new Object[]{server, UserManager.getInstance().getNameStr(user.uid)});
        } else {
            return "";
        }
    }

    public static boolean isCrossServiceGroup(int channelType) {
        // Type 11 counts only while the feature switch is on.
        return isSupport() && channelType == 11;
    }

    public static boolean isCrossServiceGroup(ChatChannel channel) {
        return !isSupport() || channel == null ? false : isCrossServiceGroup(channel.channelType);
    }

    public static boolean isCrossServiceGroup(String channelId) {
        // Only the prefix is tested, so any ID starting with "apply_" passes, whatever app ID
        // follows.
        return TextUtils.isEmpty(channelId) ? false : isSupport() && channelId.startsWith(CROSS_SERVICE_GROUP_PREFIX);
    }

    public static String getAllianceId(ChatChannel channel) {
        String allianceId = "";
        if (channel != null) {
            if (!TextUtils.isEmpty(channel.channelID)) {
                // Takes the text after the last underscore, so "apply_X_77_A" gives "A". The
                // result is "" when there is no underscore or the ID ends with one.
                int index = channel.channelID.lastIndexOf("_");
                if (index != -1 && index < channel.channelID.length() - 1) {
                    allianceId = channel.channelID.substring(index + 1);
                }
            }
        }

        return allianceId;
    }

    public static String getCrossServiceCreator(ChatChannel channel) {
        // Channels of any type other than 11 yield null, even if their ID has the group format.
        if (channel != null && channel.channelType == 11) {
            String uid = null;
            if (!TextUtils.isEmpty(channel.roomOwner)) {
                uid = channel.roomOwner;
            } else {
                // roomOwner takes priority. The ID is parsed only when roomOwner is empty.
                uid = getCrossServiceCreator(channel.channelID);
            }

            return uid;
        } else {
            return null;
        }
    }

    public static String getCrossServiceCreator(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        } else {
            try {
                // Skips the prefix plus its trailing underscore. With appId "X", "apply_X" has
                // length 7, so start is 8, and in "apply_X_77_A" the last underscore is at 10,
                // giving "77".
                int start = getCrossServiceGroupPrefix().length() + 1;
                int end = channelId.lastIndexOf("_");
                // A gap shorter than one character means there is no creator, so null is returned
                // instead of an empty or invalid substring.
                if (end < start + 1) {
                    return null;
                } else {
                    return channelId.substring(start, end);
                }
            } catch (Exception e) {
                Log.e(TAG, "getCrossServiceCreator", e);
                return null;
            }
        }
    }

    private static String getCrossServiceGroupPrefix() {
        StringBuilder sb = new StringBuilder(CROSS_SERVICE_GROUP_PREFIX);
        sb.append(WebSocketManager.getAppId());
        return sb.toString();
    }

    public static StringBuffer getMemberAttribute(MsgItem item) {
        // A limit of -1 means every entry is rendered.
        return getMemberAttribute(item, -1);
    }

    public static StringBuffer getMemberAttribute(MsgItem item, int maxNum) {
        return item == null ? new StringBuffer() : getAttribute(item.attachmentId, maxNum);
    }

    /**
     * Expects {"data":[{"dialog":key,"value":v},...]}, where data may also be a string that holds
     * that array. Each entry becomes "<localized dialog>: value", with entries joined by newlines.
     * A parse failure returns whatever was appended so far.
     */
    private static StringBuffer getAttribute(String attr, int maxNum) {
        StringBuffer buffer = new StringBuffer();

        try {
            JSONObject json = new JSONObject(attr);
            if (!json.has("data")) {
                return buffer;
            } else {
                JSONArray array = json.optJSONArray("data");
                if (array == null) {
                    // Handles data sent as a JSON-encoded string rather than a nested array.
                    array = new JSONArray(json.getString("data"));
                }

                int size = array.length();
                // A maxNum of zero or less leaves the count at the full array length.
                if (maxNum > 0) {
                    size = Math.min(maxNum, array.length());
                }

                for (int i = 0; i < size; ++i) {
                    JSONObject itemJson = array.optJSONObject(i);
                    if (itemJson != null) {
                        String dialog = itemJson.optString("dialog");
                        String value = itemJson.optString("value");
                        if (dialog != null && value != null) {
                            buffer.append(LanguageManager.getLangByKey(dialog));
                            buffer.append(": ").append(value);
                            // No newline is added after the entry at index size - 1.
                            if (i != size - 1) {
                                buffer.append("\n");
                            }
                        }
                    }
                }

                return buffer;
            }
        } catch (Exception e) {
            Log.e(TAG, "getAttribute", e);
            return buffer;
        }
    }

    public static boolean isSupport() {
        // Reads the remote feature switch that gates every cross-service group check.
        return SwitchManager.isEnable("cross_service_join_alliance_chat");
    }
}

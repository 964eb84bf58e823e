/*
 * Holds a chat user's id, name, head picture URL and update time, and builds one from JSON. The
 * parse overloads chain from a string to a JSONObject, then to a sender id plus its "senderInfo"
 * object. Each level returns null instead of throwing on missing or malformed input, and caught
 * exceptions are logged. A user whose id or name is empty is treated as empty and is never
 * returned by parse.
 */
package com.dalrolio.chatservice.chatui.mamager.model;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONObject;

public class ChatUser {
    private static final String TAG = "ChatUser";

    String userId;
    String userName;
    String headUrl;
    long updateTime;

    public ChatUser() {

    }

    public ChatUser(String pId, String pName) {
        userId = pId;
        userName = pName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String pId) {
        userId = pId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String pName) {
        userName = pName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String pHeadUrl) {
        headUrl = pHeadUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long pUpdateTime) {
        updateTime = pUpdateTime;
    }

    /**
     * Only id and name are required; headUrl and updateTime may be unset.
     */
    public boolean isEmpty() {
        return (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName));
    }

    public static ChatUser parse(String pUserInfo) {
        ChatUser chatUser = null;
        try {
            if (TextUtils.isEmpty(pUserInfo)) {
                return null;
            }
            // A malformed string makes the JSONObject constructor throw; that exception is caught
            // below and null is returned.
            chatUser = parse(new JSONObject(pUserInfo));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse:", e);
        }
        return chatUser;
    }

    public static ChatUser parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            // optString yields "" for a missing key, so the empty check also covers an absent
            // sender.
            String uid = jsonObject.optString("sender");
            if (TextUtils.isEmpty(uid)) {
                return null;
            }
            JSONObject userInfoObj = jsonObject.optJSONObject("senderInfo");
            if (userInfoObj == null) {
                return null;
            }
            return parse(uid, userInfoObj);
        } catch (Exception e) {
            SDKLog.e(TAG, "parse:", e);
        }
        return null;
    }

    /**
     * The IllegalArgumentException for an empty id is caught by this method's own catch, so
     * callers receive null plus a log entry. An empty info object also gives null.
     */
    public static ChatUser parse(String pId, JSONObject pUrlObject) {
        try {
            if (TextUtils.isEmpty(pId)) {
                throw new IllegalArgumentException("UserId is null.");
            }
            if (pUrlObject == null || pUrlObject.length() == 0) {
                return null;
            }
            ChatUser chatUser = new ChatUser();
            chatUser.userId = pId;
            if (pUrlObject.has("userName")) {
                chatUser.userName = pUrlObject.getString("userName");
            }
            if (pUrlObject.has("headPicUrl")) {
                chatUser.headUrl = pUrlObject.getString("headPicUrl");
            }
            if (pUrlObject.has("lastUpdateTime")) {
                // getLong throws if the value cannot be read as a number, which discards the whole
                // user.
                chatUser.updateTime = pUrlObject.getLong("lastUpdateTime");
            }
            // A senderInfo with a head URL but no userName still yields null.
            if (chatUser.isEmpty()) {
                return null;
            }
            return chatUser;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse:", e);
        }
        return null;
    }
}

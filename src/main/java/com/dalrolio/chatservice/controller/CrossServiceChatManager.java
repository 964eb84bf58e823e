/*
 * Creates and joins cross-server application groups through the WebSocket manager. createGroup
 * runs on the applicant's side. It makes a type-11 room whose members are the current user plus
 * the listed uids, then posts the applicant's attribute JSON into it. CrossServiceChatHelper keeps
 * a per-alliance flag so that the post is sent only once. joinGroup runs on an alliance member's
 * side and invites the current user into the applicant's group. Both methods return early when
 * CrossServiceChatHelper reports no support or a needed id is empty.
 */
package com.dalrolio.chatservice.controller;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.CrossServiceChatHelper;
import com.dalrolio.chatservice.util.MessageUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cross-server alliance application groups: a player applying to an alliance of another server
 * gets a group (type 11) with the alliance's members, id apply_<appId>_<applicant>_<allianceId>;
 * the applicant's attributes are posted into it once per alliance.
 */
public class CrossServiceChatManager {
    private static final String TAG = "CrossServiceChatManager";

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation thread-safe without locks.
     */
    private static class Instance {
        public static final CrossServiceChatManager instance = new CrossServiceChatManager();
    }

    public static CrossServiceChatManager getInstance() {
        return Instance.instance;
    }

    private CrossServiceChatManager() {
    }

    public void createGroup(String allianceId, String memberUids, String attributeJsonStr) {
        SDKLog.d(TAG, "createGroup allianceId:" + allianceId + ", members:" + memberUids);
        if (!CrossServiceChatHelper.isSupport() || TextUtils.isEmpty(allianceId)) {
            return;
        }
        String uid = UserManager.getInstance().getCurrentUserId();
        // joinGroup builds the id from the same alliance and the applicant's uid, so both sides
        // reach the same room.
        String groupId = CrossServiceChatHelper.getCrossServiceGroupId(allianceId, uid);
        List<String> members = new ArrayList<>();
        members.add(uid);
        if (memberUids != null) {
            // The list splits on "|" or ","; for example "a|b,,a" gives the current uid, a and b,
            // with blank parts skipped and repeats kept once.
            for (String member : memberUids.split("[|,]")) {
                if (!TextUtils.isEmpty(member.trim()) && !members.contains(member.trim())) {
                    members.add(member.trim());
                }
            }
        }
        WebSocketManager.getInstance().createRoom(groupId, "", 11, members);
        // The flag is set only after the send call, so an attribute string that fails to parse
        // leaves it unset and a later createGroup tries again.
        if (!CrossServiceChatHelper.hasMemberAttribute(allianceId) && !TextUtils.isEmpty(attributeJsonStr)) {
            try {
                JSONObject extra = new JSONObject(attributeJsonStr);
                // The same constant marks the post inside the JSON and picks the message type.
                extra.put("post", MsgItem.POST_MEMBER_ATTRIBUTE);
                WebSocketManager.getInstance().sendMessageCommand("chat.room", groupId, "",
                        MessageUtils.getMessageType(MsgItem.POST_MEMBER_ATTRIBUTE),
                        TimeManager.getInstance().getCurrentTime(), extra, null, null);
                CrossServiceChatHelper.setMemberAttribute(allianceId, true);
            } catch (Exception e) {
                SDKLog.e(TAG, "createGroup attribute:" + attributeJsonStr, e);
            }
        }
    }

    public void joinGroup(String allianceId, String applyUid) {
        SDKLog.d(TAG, "joinGroup allianceId:" + allianceId + ", applyUid:" + applyUid);
        if (!CrossServiceChatHelper.isSupport() || TextUtils.isEmpty(allianceId) || TextUtils.isEmpty(applyUid)) {
            return;
        }
        // Only the current user is invited, and the group id is rebuilt from the alliance and the
        // applicant.
        WebSocketManager.getInstance().inviteRoom(CrossServiceChatHelper.getCrossServiceGroupId(allianceId, applyUid),
                Collections.singletonList(UserManager.getInstance().getCurrentUserId()));
    }
}

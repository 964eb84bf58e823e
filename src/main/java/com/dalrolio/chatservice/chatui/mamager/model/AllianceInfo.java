package com.dalrolio.chatservice.chatui.mamager.model;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.TimeManager;

import org.json.JSONObject;

/**
 * The player's alliance as the game reports it (JSON keys allianceId, createTime, joinTime,
 * memberCount, rank; times in seconds or milliseconds).
 */
public class AllianceInfo {
    private static final String TAG = "AllianceInfo";

    private String allianceId;
    private long createTime;
    private long joinTime;
    private int memberCount;
    private int rank;

    /**
     * Null for an empty or malformed answer, which the red-package check reads as "no alliance".
     */
    public static AllianceInfo parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            AllianceInfo info = new AllianceInfo();
            info.allianceId = obj.optString("allianceId");
            info.createTime = TimeManager.getTimeInMS(obj.optLong("createTime"));
            info.joinTime = TimeManager.getTimeInMS(obj.optLong("joinTime"));
            info.memberCount = obj.optInt("memberCount");
            info.rank = obj.optInt("rank");
            return info;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse alliance info err:", e);
        }
        return null;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getRank() {
        return rank;
    }
}

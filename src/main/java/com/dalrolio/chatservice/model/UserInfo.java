package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import com.dalrolio.chatservice.util.HeadPicUtil;

/**
 * A chat user as the game and the chat server describe it (kept in the users table as JSON).
 */
public class UserInfo {
    public String uid = "";
    public String userName = "";
    public String asn = "";
    public String allianceId = "";
    public int allianceRank;
    public int cityLevel;
    public int crossFightSrcServerId;
    public String flagCountry = "";
    public String lang = "";
    public int lordLevel;
    public int mGmod;
    public String officer = "";
    public int serverId;
    public int worldId;
    public int vipLevel;
    public int vipEndTime;
    public int svipLevel;
    public int knightLevel = -1;
    public int knightSubLevel;
    public String headPic = "";
    public int headPicVer;
    public String framePicName = "";
    public int frameCount;
    public int chatBgId;
    public int chatBgTextColor = -1;
    public boolean npc;
    public boolean accountDestroy;
    public boolean isPVE;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    /**
     * A custom picture (headPicVer > 0) wins over the built-in head picture on the CDN.
     */
    public String getHeadUrl() {
        if (headPicVer > 0) {
            return HeadPicUtil.getCustomPicUrl(uid, headPicVer);
        }
        String pic = TextUtils.isEmpty(headPic) ? "g044" : headPic;
        return ConfigManager.getCDNUrl(pic.endsWith(".png") ? pic : pic + ".png");
    }

    public boolean isSVIP() {
        return svipLevel > 0;
    }

    /**
     * VIP holds until vipEndTime (server seconds).
     */
    public boolean isVIP() {
        return vipLevel > 0 && vipEndTime > TimeManager.getInstance().getCurrentTime();
    }

    public int getSVipLevel() {
        return svipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isNpc() {
        return npc;
    }

    public boolean isAccountDestroy() {
        return accountDestroy;
    }
}

/*
 * Profile record of a timeline user, filled by Gson from the database and sent as a request body
 * through BaseModel. Most fields are read-only here. Only uid, gameUid, serverId and nickName have
 * setters, so the rest reflect stored data.
 */
package com.dalrolio.timeline.model;

/**
 * A timeline user of coreData/user/&lt;uid&gt;, made by user/create for a game user.
 */
public class User extends BaseModel {
    private String uid;
    /**
     * gameUid and serverId tie this timeline account to a user in the game.
     */
    private String gameUid;
    private String serverId;
    private String nickName;
    private String accountId;
    /**
     * This is stored as a long because numeric values arrive from the database as longs. See
     * getGender for the coding.
     */
    private long gender;
    private long age;
    private String nation;
    private String region;
    private String motto;
    private String headBoxImagePath;
    /**
     * This is a version counter for the avatar picture, and backgroundPicVer is the one for the
     * background. Both are 0 when absent.
     */
    private long headPicVer;
    private long backgroundPicVer;
    /**
     * followCount, fansCount and beLikeCount are stored counts, and each is 0 when missing from
     * the record.
     */
    private long followCount;
    private long fansCount;
    private long beLikeCount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccountId() {
        return accountId;
    }

    /** 1 lady, 2 man, 0 unknown. */
    public long getGender() {
        return gender;
    }

    public String getAgeStr() {
        // A non-positive age reads as unset. Age 0 gives "" and age 25 gives "25".
        return age > 0 ? String.valueOf(age) : "";
    }

    public String getNation() {
        return nation;
    }

    public String getRegion() {
        return region;
    }

    public String getMotto() {
        return motto;
    }

    public String getHeadBoxImagePath() {
        return headBoxImagePath;
    }

    public long getHeadPicVer() {
        return headPicVer;
    }

    public long getBackgroundPicVer() {
        return backgroundPicVer;
    }

    public long getFollowCount() {
        return followCount;
    }

    public long getFansCount() {
        return fansCount;
    }

    public long getBeLikeCount() {
        return beLikeCount;
    }
}

/*
 * Turns a chat message's JSON attachment into a showdown entry with two user records and click
 * data, and routes taps on that entry to the game. getEntry parses MsgItem.attachmentId, but only
 * for messages that report themselves as showdown messages. gotoGame then sends the entry's click
 * parameter to one of two places: a native wrapper found by reflection when the chat UI is
 * enabled, or the host through ChatServiceController when it is not. UserEntry builds avatar URLs
 * and prefers a custom picture when the viewer is that user or a switch allows it.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.HeadPicUtil;
import com.dalrolio.chatservice.util.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Method;

public class LordShowdownHelper {
    private static final String TAG = "LordShowdownHelper";
    public static final int TYPE_GIVE = 0;
    public static final int TYPE_FIGHT = 1;
    public static final int TYPE_END = 2;

    public static String getTitle() {
        return LanguageManager.getLangByKey("9900283");
    }

    /**
     * The msg argument is not read; the text depends only on whether the client supports this
     * message kind, with a second localized key used otherwise.
     */
    public static String getContent(MsgItem msg) {
        if(MsgItem.isSupportLordShowndown()){
            return LanguageManager.getLangByKey("9900283");
        }else{
            return LanguageManager.getLangByKey("105110");
        }
    }

    public static void gotoGame(MsgItem msgItem) {
        gotoGame(getEntry(msgItem));
    }

    /**
     * Returns without doing anything when the entry is null, when it is not flagged clickable
     * (isCanClick must be exactly 1), or when its click parameter is empty.
     */
    public static void gotoGame(Entry entry) {
        if(entry == null || !entry.isCanClick()){
            return;
        }
        String clickParam = entry.getClickParam();
        SDKLog.d(TAG, "gotoGame clickParam:" + clickParam);
        if (!TextUtils.isEmpty(clickParam)){
            if (ChatUIManager.enableChatUI()) {
                try{
                    // The wrapper is looked up by name at run time, so a missing class or method
                    // lands in the catch and is only logged; invoking with a null receiver
                    // requires commonMessageClick to be a static method taking one String.
                    Class clazz = Class.forName("com.dalrolio.chatservice.ndk.ECGNativeJniWrapper");
                    Method method = clazz.getDeclaredMethod("commonMessageClick",String.class);
                    if(method != null){
                        method.invoke(null,clickParam);
                    }
                }catch (Exception e){
                    SDKLog.d(TAG, "commonMessageClick err:", e);
                }

            } else {
                // Without the chat UI, the same click parameter goes to the host as a
                // "commonMessageClick" action, with empty strings for the two middle arguments.
                ChatServiceController.doHostAction("commonMessageClick", "", "", clickParam, true);
            }
        }
    }

    /**
     * Returns null for a null message, for a message that is not a showdown message, and for an
     * attachment that fails to parse; gotoGame(MsgItem) relies on that null to do nothing.
     */
    public static Entry getEntry(MsgItem msgItem) {
        try {
            if (msgItem != null && msgItem.isLordShowdownMessage()) {
                return JsonUtils.fromJson(msgItem.attachmentId, Entry.class);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getEntry err:", e);
        }

        return null;
    }

    /**
     * One side of the showdown as read from the attachment JSON; the keys "pic", "isVictory" and
     * "picfraId" map onto headUrl, victory and picFraId, and every other field uses its own name.
     */
    public static class UserEntry {
        String uid;
        @SerializedName("pic")
        String headUrl;
        String userName;
        @SerializedName("isVictory")
        int victory;
        String level;
        String power;
        String allianceName;

        @SerializedName("picfraId")
        String picFraId;

        int picVer;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * A custom picture URL wins when one is available. Otherwise a non-blank pic name gets
         * ".png" appended if it lacks it, and a blank or null one falls back to a fixed default
         * file. The result then goes through the CDN: "a12" becomes getCDNUrl("a12.png"), while
         * "a12.png" is passed as is. Only the blank test trims; the name actually used is
         * untrimmed.
         */
        public String getHeadUrl() {
            String customUrl = getCustomHeadPicUrl();
            if(!TextUtils.isEmpty(customUrl)){
                return customUrl;
            }
            String url = headUrl != null && !TextUtils.isEmpty(headUrl.trim()) ?
                    (headUrl.endsWith(".png") ? headUrl : headUrl + ".png") : "g044.png";
            return ConfigManager.getCDNUrl(url);
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Only the value 1 counts as a win; 0 or any other number reads as not victorious.
         */
        public boolean isVictory() {
            return victory == 1;
        }

        public void setVictory(int victory) {
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public String getAllianceName() {
            return allianceName;
        }

        public void setAllianceName(String allianceName) {
            this.allianceName = allianceName;
        }

        public String getPicFraId() {
            return picFraId;
        }

        public void setPicFraId(String picFraId) {
            this.picFraId = picFraId;
        }

        public int getPicVer() {
            return picVer;
        }

        public void setPicVer(int picVer) {
            this.picVer = picVer;
        }

        /**
         * Returns an empty string rather than null when custom pictures are not allowed, so the
         * emptiness check in getHeadUrl falls through to the normal picture name.
         */
        private String getCustomHeadPicUrl(){
            if(isSupportCustomHead(uid)){
                return HeadPicUtil.getCustomPicUrl(uid,picVer);
            }else{
                return "";
            }
        }

        /**
         * An empty uid never qualifies, and the current user's own uid always does whatever the
         * switch says; any other uid depends on the "ecg_show_custom_head_pic" switch.
         */
        private static boolean isSupportCustomHead(String uid){
            if(TextUtils.isEmpty(uid)){
                return false;
            }else{
                String currentId = UserManager.getInstance().getCurrentUserId();
                if(!TextUtils.isEmpty(currentId) && currentId.equals(uid)){
                    //用户自己
                    return true;
                }
                return SwitchManager.isEnable("ecg_show_custom_head_pic");
            }
        }
    }

    public static class Entry {
        UserEntry initiate;
        UserEntry receive;

        int isCanClick;
        String clickParam;
        int lapseTime;

        int type;
        long startTime;
        long endTime;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserEntry getInitiate() {
            return initiate;
        }

        public void setInitiate(UserEntry initiate) {
            this.initiate = initiate;
        }

        public UserEntry getReceive() {
            return receive;
        }

        public void setReceive(UserEntry receive) {
            this.receive = receive;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /**
         * Stored as a raw int from JSON and only 1 enables clicks, so setCanClick(1), not any
         * non-zero value, is what makes an entry clickable.
         */
        public boolean isCanClick() {
            return isCanClick == 1;
        }

        public void setCanClick(int canClick) {
            this.isCanClick = canClick;
        }

        public String getClickParam() {
            return clickParam;
        }

        public void setClickParam(String clickParam) {
            this.clickParam = clickParam;
        }

        public int getLapseTime() {
            return lapseTime;
        }

        public void setLapseTime(int lapseTime) {
            this.lapseTime = lapseTime;
        }
    }
}

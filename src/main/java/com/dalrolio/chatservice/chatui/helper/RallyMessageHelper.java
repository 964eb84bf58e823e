package com.dalrolio.chatservice.chatui.helper;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rally (build-up) messages, posts 9, 31, 41 and 43: their dialog text comes from the attachment,
 * which also names the rally's members and its end time.
 */
public class RallyMessageHelper {

    private static final String TAG = "RallyMessageHelper";

    public static boolean isSupport() {
        return true;
    }

    public static boolean isRallyMessage(MsgItem item) {
        return item != null && (item.post == 9 || item.post == 31 || item.post == 41 || item.post == 43);
    }

    public static boolean isSupportOp(MsgItem item) {
        return isSupport() && isRallyMessage(item);
    }

    /**
     * Past its end time (server seconds); a rally without one does not expire.
     */
    public static boolean isExpire(MsgItem item) {
        BuildUpExtra extra = item == null ? null : parseExtra(item.attachmentId);
        return extra != null && extra.endTime > 0 && extra.endTime <= TimeManager.getInstance().getCurrentTime();
    }

    public static BuildUpExtra parseExtra(String attachmentId) {
        try {
            return JsonUtils.fromJson(attachmentId, BuildUpExtra.class);
        } catch (Exception e) {
            SDKLog.e(TAG, "parseExtra err:", e);
        }
        return null;
    }

    /**
     * The attachment {"nameList":[..], "endTime":s, ...}.
     */
    public static class BuildUpExtra {
        private List<String> nameList;
        private int endTime;

        public List<String> getNameList() {
            return nameList != null ? nameList : new ArrayList<String>();
        }
    }
}

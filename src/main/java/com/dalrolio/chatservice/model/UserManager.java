package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users known to the chat: the current user, users met in chat (cached and kept in the users
 * table), alliance members and friends, and the players the user restricted.
 */
public class UserManager {
    private static final String TAG = "UserManager";
    private static UserManager instance;

    /**
     * Alliance members keyed by uid; null until the game hands the member list.
     */
    public HashMap<String, UserInfo> allianceMemberInfoMap;

    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, UserInfo> friendMemberInfoMap = new ConcurrentHashMap<>();
    private final Map<Integer, Set<String>> restrictUsers = new HashMap<>();
    private final Map<MsgItem, Integer> reportContents = new HashMap<>();
    private UserInfo currentUser;
    private MailInfo currentMail;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
        putUser(user);
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public String getCurrentUserId() {
        return currentUser == null ? "" : currentUser.uid;
    }

    public MailInfo getCurrentMail() {
        return currentMail;
    }

    /**
     * Keeps the user in memory and in the users table.
     */
    public void putUser(UserInfo user) {
        if (user == null || TextUtils.isEmpty(user.uid)) {
            return;
        }
        users.put(user.uid, user);
        DBManager.getInstance().insertUser(user);
    }

    /**
     * From memory, else from the users table; null when the user was never seen.
     */
    public UserInfo getUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        UserInfo user = users.get(uid);
        if (user == null) {
            user = DBManager.getInstance().getUser(uid);
            if (user != null) {
                users.put(uid, user);
            }
        }
        return user;
    }

    /**
     * The user's name, or the uid when the name is not known.
     */
    public String getNameStr(String uid) {
        UserInfo user = getUser(uid);
        if (user == null || TextUtils.isEmpty(user.userName)) {
            return uid == null ? "" : uid;
        }
        return user.userName;
    }

    /**
     * Asks the game for a user that is unknown, or whose picture version is newer than the one
     * kept; a known name is kept meanwhile.
     */
    public static void checkUser(String uid, String name, int picVer) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        UserInfo user = getInstance().getUser(uid);
        if (user != null && user.headPicVer >= picVer) {
            return;
        }
        if (user == null && !TextUtils.isEmpty(name)) {
            user = new UserInfo(uid);
            user.userName = name;
            getInstance().users.put(uid, user);
        }
        SDKLog.d(TAG, "checkUser query uid:" + uid);
        JniController.getInstance().excuteJNIVoidMethod("getMultiUserInfo", new Object[]{uid});
    }

    public boolean containFriendMemberInMap(String uid) {
        return uid != null && friendMemberInfoMap.containsKey(uid);
    }

    public void addFriendMember(UserInfo user) {
        if (user != null && user.uid != null) {
            friendMemberInfoMap.put(user.uid, user);
        }
    }

    public void removeFriendMember(String uid) {
        if (uid != null) {
            friendMemberInfoMap.remove(uid);
        }
    }

    public List<UserInfo> getFriendMemberList() {
        return new ArrayList<>(friendMemberInfoMap.values());
    }

    /**
     * Users who wrote in the country channel, in the order of their messages.
     */
    public List<UserInfo> getCurrentCountryLoadUser() {
        List<UserInfo> result = new ArrayList<>();
        ChatChannel channel = ChannelManager.getInstance().getCountryChannel();
        if (channel == null) {
            return result;
        }
        Set<String> seen = new HashSet<>();
        for (MsgItem item : new ArrayList<>(channel.msgList)) {
            if (item != null && seen.add(item.uid)) {
                UserInfo user = getUser(item.uid);
                if (user != null) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    public List<UserInfo> getAllianceAtMemberList() {
        List<UserInfo> result = new ArrayList<>();
        if (allianceMemberInfoMap != null) {
            for (UserInfo user : allianceMemberInfoMap.values()) {
                if (user != null) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    /**
     * type: 1 shield, 2 ban, 3 ban by report, 6 horn ban.
     */
    public synchronized void addRestrictUser(String uid, int type) {
        Set<String> set = restrictUsers.get(type);
        if (set == null) {
            set = new HashSet<>();
            restrictUsers.put(type, set);
        }
        set.add(uid);
    }

    public synchronized void removeRestrictUser(String uid, int type) {
        Set<String> set = restrictUsers.get(type);
        if (set != null) {
            set.remove(uid);
        }
    }

    public synchronized boolean isInRestrictList(String uid, int type) {
        Set<String> set = restrictUsers.get(type);
        return set != null && set.contains(uid);
    }

    /**
     * Remembers a reported message with its report type (4 content, 5 translation).
     */
    public synchronized void addReportContent(MsgItem item, int type) {
        if (item != null) {
            reportContents.put(item, type);
        }
    }

    public String createUidStr(ArrayList<String> uids) {
        return TextUtils.join("|", uids);
    }

    public String createNameStr(ArrayList<String> uids) {
        List<String> names = new ArrayList<>();
        for (String uid : uids) {
            names.add(getNameStr(uid));
        }
        return TextUtils.join("|", names);
    }
}

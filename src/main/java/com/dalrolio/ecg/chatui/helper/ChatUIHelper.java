/*
 * Converts @-mentions between the input box's entries and the InputAtContent records used by the
 * chat service, and checks a uid string against the current friend. Start positions are shifted by
 * one on the way out and back by one on the way in. An entry at index 5 is sent as 6 and restored
 * as 5.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.util.RoomUtils;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatUIHelper {
    public static boolean isCurrentUser(String uidStr) {
        if (TextUtils.isEmpty(uidStr)) {
            return false;
        }

        // The uid string is split by RoomUtils.getUidArr; a null or empty result means no match.
        List<String> uidList = RoomUtils.getUidArr(uidStr);
        if (uidList == null || uidList.isEmpty()) {
            return false;
        }

        for (String uid : uidList) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }

            // One non-empty uid that FriendManager reports as current is enough for true.
            if (FriendManager.getInstance().isCurrentFriend(uid)) {
                return true;
            }
        }

        return false;
    }

    public static List<InputAtContent> getAtList(InputAtTextView.EntryList entryList) {
        List<InputAtContent> atList = new ArrayList<>();
        // Unlike the other overload, empty or null input gives an empty list, never null.
        if (entryList == null || entryList.isEmpty()) {
            return atList;
        }

        for (InputAtTextView.Entry entry : entryList.getEntries()) {
            // Entries without a friend are skipped, so the result can be shorter than the entry
            // list.
            if (entry == null || entry.getFriend() == null) {
                continue;
            }

            IFriend user = entry.getFriend();
            InputAtContent atContent = new InputAtContent();
            atContent.setUid(user.getFriendId());
            atContent.setAtNameText(entry.getName());
            // 针对有主的npc,修改语言为游戏语言
            if (user.isNpc()) {
                // Only NPC mentions carry a language, taken from the game language setting.
                atContent.setLang(ConfigManager.getInstance().gameLang);
            }
            //atContent 保存服务器对应的startPos服务器端需要加1
            atContent.setStartPos(entry.getStart() + 1);
            atList.add(atContent);
        }

        return atList;
    }

    public static List<InputAtTextView.Entry> getAtList(List<InputAtContent> atList) {
        if (atList == null || atList.isEmpty()) {
            // Empty or null input returns null rather than an empty list, so callers must check
            // for null.
            return null;
        }

        List<InputAtTextView.Entry> entries = new ArrayList<>(atList.size());
        for (InputAtContent at : atList) {
            // Every record yields one entry, holding whatever FriendManager returns for its uid.
            IFriend friend = FriendManager.getInstance().getFriend(at.getUid());
            // Subtracting one undoes the +1 added when the list was built for the server.
            entries.add(new InputAtTextView.Entry(friend, at.getAtNameText(), at.getStartPos() - 1));
        }

        return entries;
    }
}

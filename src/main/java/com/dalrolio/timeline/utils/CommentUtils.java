package com.dalrolio.timeline.utils;

import android.text.TextUtils;

import com.dalrolio.chatservice.ndk.ECGNativeSwitch;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.IDataChangeList;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

/**
 * The optimized comment mode (unless the game turns it off): top-level comments carry their reply
 * count, and replies are read only when a thread is expanded.
 */
public class CommentUtils {

    public static boolean commentOptEnable() {
        return !ECGNativeSwitch.sTimeLineCommentOptDisable;
    }

    /** Delivers the top-level comments of a topic, also when there are none. */
    public static void onCommentMergeChange(DataSnapshot dataSnapshot, IDataChangeList<CommentItem> iDataChangeList) {
        ArrayList<CommentItem> list = new ArrayList<>();
        for (CommentItem item : wrap(dataSnapshot)) {
            if (TextUtils.isEmpty(item.getParentCommentId()) && TextUtils.isEmpty(item.getReplyToCommentId())) {
                list.add(item);
            }
        }
        if (iDataChangeList != null) {
            iDataChangeList.OnSuccess(list);
        }
    }

    /** Delivers the replies of a thread, also when there are none. */
    public static void onCommentExpandChange(DataSnapshot dataSnapshot, IDataChangeList<CommentItem> iDataChangeList) {
        if (iDataChangeList != null) {
            iDataChangeList.OnSuccess(wrap(dataSnapshot));
        }
    }

    private static ArrayList<CommentItem> wrap(DataSnapshot dataSnapshot) {
        ArrayList<CommentItem> list = new ArrayList<>();
        if (dataSnapshot == null) {
            return list;
        }
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            CommentItem item = GsonUtil.fromJson(snapshot, CommentItem.class);
            if (item != null) {
                item.setId(snapshot.getKey());
                list.add(item);
            }
        }
        return list;
    }
}

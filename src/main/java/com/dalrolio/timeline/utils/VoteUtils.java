/*
 * Turns the children of a Firebase snapshot into CommentVote items, dropping any child that
 * CommentVote.wrap returns null for. Every failure, including a null or absent snapshot, is logged
 * and gives an empty list, so callers always get a list back.
 */
package com.dalrolio.timeline.utils;

import android.util.Log;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.CommentVote;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class VoteUtils {
    private static final String TAG = "VoteUtils";

    public static List<CommentVote> wrap(DataSnapshot dataSnapshot) {
        try {
            // A null or missing snapshot is raised as an exception so it takes the same catch path
            // below and returns an empty list instead of null.
            if (dataSnapshot == null || !dataSnapshot.exists()) {
                throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:", (int) dataSnapshot.getChildrenCount());
            List<CommentVote> commentVoteItems = new ArrayList<>();
            CommentVote commentVoteItem;
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                commentVoteItem = CommentVote.wrap(snapshot);
                if (commentVoteItem == null) {
                    continue;
                }
                commentVoteItems.add(commentVoteItem);
            }
            return commentVoteItems;
        } catch (Exception e) {
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "wrap error:", e);
            return new ArrayList<>();
        }
    }
}

/*
 * One vote from the current user's vote node, parsed with Gson. The comment id is the snapshot key
 * rather than a field of the stored value.
 */
package com.dalrolio.timeline.model;

import com.dalrolio.timeline.utils.GsonUtil;
import com.google.firebase.database.DataSnapshot;

/**
 * The current user's vote on a comment (userVoteComment/&lt;uid&gt;/&lt;commentId&gt;): 1 up, -1 down.
 */
public class CommentVote {
    private String commentId;
    private int vote;

    public static CommentVote wrap(DataSnapshot dataSnapshot) {
        if (dataSnapshot == null || !dataSnapshot.exists()) {
            // A missing or absent node yields null, as does a failed parse. Callers must skip
            // nulls.
            return null;
        }
        CommentVote vote = GsonUtil.fromJson(dataSnapshot, CommentVote.class);
        if (vote != null) {
            // The key overrides any commentId present in the JSON.
            vote.commentId = dataSnapshot.getKey();
        }
        return vote;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getVote() {
        return vote;
    }
}

/*
 * Keeps an in-memory map from comment id to the signed-in user's vote, filled by a live listener
 * on that user's node under the common database's free data. initVoteCache must run after
 * UserManager has a user. It reattaches the listener only when the uid changes. Vote requests go
 * through HttpController, and their callbacks only log. The cache changes when the database node
 * changes, not when a request returns.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.CommentVote;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.VoteUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * The signed-in user's votes on comments: a live cache of freeData/userVoteComment/&lt;uid&gt; and
 * the vote requests.
 */
public class CommentManager {
    private static final String TAG = "CommentManager";
    private static CommentManager instance;
    private final Context context;
    /**
     * Keyed by comment id and rebuilt wholesale on every snapshot, so it always mirrors the whole
     * node.
     */
    private final HashMap<String, CommentVote> voteCache = new HashMap<>();
    /**
     * This is the uid whose node is being listened to; it is compared on each init to skip
     * redundant re-registration.
     */
    private String cacheUid;
    private DatabaseReference voteRef;
    private ValueEventListener voteListener;

    private CommentManager(Context context) {
        this.context = context;
    }

    public static synchronized CommentManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity.
            instance = new CommentManager(context.getApplicationContext());
        }
        return instance;
    }

    public void initVoteCache() {
        User user = UserManager.getInstance().user;
        // The method does nothing with no user or uid, or when the same uid is already cached, so
        // calling it repeatedly is cheap.
        if (user == null || user.getUid() == null || user.getUid().equals(cacheUid)) {
            return;
        }
        final String uid = user.getUid();
        // The listener on the previous user's node is detached before switching, so two users'
        // votes never feed the same map.
        if (voteRef != null && voteListener != null) {
            voteRef.removeEventListener(voteListener);
        }
        cacheUid = uid;
        voteRef = FirebaseDatabaseMgr.getInstance(context).getCommonFree().child("userVoteComment").child(uid);
        voteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A late snapshot for a uid that is no longer current is ignored rather than
                // overwriting the new user's cache.
                if (!uid.equals(cacheUid)) {
                    return;
                }
                voteCache.clear();
                // If a snapshot lists the same comment twice, the later entry wins because put
                // replaces the earlier one.
                for (CommentVote vote : VoteUtils.wrap(dataSnapshot)) {
                    voteCache.put(vote.getCommentId(), vote);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        voteRef.addValueEventListener(voteListener);
    }

    /** 1 voted up, -1 voted down, 0 none. */
    public int getVote(String commentId) {
        CommentVote vote = voteCache.get(commentId);
        // Unknown comments, and every comment before the first snapshot arrives, read as 0.
        return vote == null ? 0 : vote.getVote();
    }

    public void upVoteComment(CommentItem item, boolean isVoted) {
        // isVoted selects the request: true sends upVote, false sends cancelUpVote.
        // downVoteComment below follows the same pattern.
        if (isVoted) {
            HttpController.getInstance().upVote(item, new VoteCallback("upVote"));
        } else {
            HttpController.getInstance().cancelUpVote(item, new VoteCallback("cancelUpVote"));
        }
    }

    public void downVoteComment(CommentItem item, boolean isDownVoted) {
        if (isDownVoted) {
            HttpController.getInstance().downVote(item, new VoteCallback("downVote"));
        } else {
            HttpController.getInstance().cancelDownVote(item, new VoteCallback("cancelDownVote"));
        }
    }

    /**
     * This callback only logs the action name with success or the error code and message. Callers
     * learn the result through the vote cache listener.
     */
    private static class VoteCallback extends TimelineCallback {
        private final String action;

        VoteCallback(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(String bodyJson) {
            SDKLog.d(TAG, action + " done");
        }

        @Override
        public void onFailed(int errorCode, String msgJson) {
            SDKLog.e(TAG, action + " failed: " + errorCode + " " + msgJson);
        }

        @Override
        public void onFinish() {
        }
    }
}

/*
 * Holds the signed-in User and an in-memory set of topic ids that user has liked, shared through a
 * lazily created singleton. Setting user must come before init, which starts an asynchronous load
 * of likes into the set. addUserLike and removeUserLike then change the set only locally.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;

import com.dalrolio.timeline.model.TopiclikeItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.IDataChangeList;

import java.util.ArrayList;
import java.util.HashSet;

public class UserManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UserManager mInstance;
    public User user;
    public HashSet<String> topiclikelist = new HashSet<>();

    private UserManager() {

    }

    public static UserManager getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new UserManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The load only adds ids and never clears the set, so calling init again merges rather than
     * replaces. A failed load leaves the set as it was.
     */
    private void getTopiclikelist(Context context, String uid) {
        FirebaseManager.getInstance(context).getUidLike(uid, new IDataChangeList<TopiclikeItem>() {

            @Override
            public void OnSuccess(ArrayList<TopiclikeItem> obj) {

                if (obj != null && obj.size() > 0) {
                    for (TopiclikeItem item : obj) {
                        if (item != null) {
                            topiclikelist.add(item.getTopicid());
                        }
                    }
                }
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    public void init(Context context) {
        getTopiclikelist(context, user.getUid());
    }

    public void addUserLike(String id) {
        topiclikelist.add(id);
    }

    public void removeUserLike(String id) {
        topiclikelist.remove(id);
    }
}

package com.dalrolio.timeline.view;

import android.content.Context;

import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.model.User;

/**
 * A private chat with a timeline user: the chat module's one-to-one chat with that user's game uid.
 */
public class ChatActivity {

    public static void showActivity(final Context context, String uid) {
        FirebaseManager.getInstance(context.getApplicationContext()).getUserForSingle(uid, new IDataChange<User>() {
            @Override
            public void OnSuccess(User user) {
                if (user != null) {
                    com.dalrolio.ecg.chatui.activity.ChatActivity.showActivity(context, user.getGameUid(), 3);
                }
            }

            @Override
            public void OnFailed() {
            }
        });
    }
}

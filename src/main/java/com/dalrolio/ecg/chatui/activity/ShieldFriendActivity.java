/*
 * Keeps NewFriendActivity's list, subjects and threading, and changes only two things: the
 * actionbar title key and the query, which loads the shielded friends.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;

import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;

import io.reactivex.Single;

import skin.support.annotation.Skinable;

/**
 * 屏蔽好友界面：the shielded friends, each with a shield/unshield button.
 */
@Skinable
public class ShieldFriendActivity extends NewFriendActivity {

    @Override
    protected String getTitleKey() {
        return "132514";
    }

    @Override
    protected Single<IFriendListView> querySingleFriendList() {
        // Subscribed by NewFriendActivity.queryFriendList, on first load and after each chat
        // event.
        return FriendManager.getInstance().querySingleShieldFriendList();
    }

    public static void showActivity(Activity activity) {
        ModConversationActivity.show(activity, ShieldFriendActivity.class);
    }
}

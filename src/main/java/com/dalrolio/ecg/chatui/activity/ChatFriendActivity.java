/*
 * Shows the friend list screen: the actionbar titled by a LanguageManager key, and one
 * FriendFragment in the shared fragment container. Neither initData hook loads anything, because
 * the fragment does its own queries.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import skin.support.annotation.Skinable;

/**
 * 好友列表界面：hosts FriendFragment (groups, shielded friends, friends).
 */
@Skinable
public class ChatFriendActivity extends BaseActivity {
    private static final String TAG = "ChatFriendActivity";

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_fragment);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        // Set after super so the actionbar field is already found.
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
    }

    @Override
    protected void initView() {
        // On recreation the restored FriendFragment stays in the container, so a second one is not
        // added.
        if (getSupportFragmentManager().findFragmentById(R.id.ecg_chatui_fragment_container) != null) return;
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ecg_chatui_fragment_container, FriendFragment.newInstance()).commit();
    }

    @Override
    protected void initData() {
    }

    public static void showActivity(Activity activity) {
        // Uses ModConversationActivity's package-level starter, so the launch flags, slide
        // transition and error handling are the same.
        ModConversationActivity.show(activity, ChatFriendActivity.class);
    }
}

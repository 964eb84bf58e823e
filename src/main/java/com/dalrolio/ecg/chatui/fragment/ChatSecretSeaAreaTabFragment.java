/*
 * Holds the chat tab for channel 1000. Both page factories build the same channel-1000
 * ChatFragment. Unread tips go to the hosting ChatMainActivity under that channel id, but only
 * when checkActivity accepts the current activity. The other hooks do nothing, and isSecondEnter
 * always reports false.
 */
package com.dalrolio.ecg.chatui.fragment;

import androidx.fragment.app.Fragment;

import com.dalrolio.ecg.chatui.activity.ChatMainActivity;

/**
 * The SA camp tab (channel 1000): one camp chat.
 */
public class ChatSecretSeaAreaTabFragment extends ChatTabFragment {
    private static final String TAG = "ChatSecretSeaAreaTabFragment";

    @Override
    public void setTabTip(ChatFragment fragment, int tip) {
        if (ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setTabTip(1000, tip);
        }
    }

    @Override
    public Fragment newFirstInstance() {
        return ChatFragment.newInstance(1000);
    }

    @Override
    public Fragment newSecondInstance() {
        return ChatFragment.newInstance(1000);
    }

    @Override
    public void updateTabView() {
    }

    @Override
    public void switchActivity() {
    }

    @Override
    public boolean isSecondEnter() {
        return false;
    }
}

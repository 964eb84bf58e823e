/*
 * Battle camp chat tab: the first-entry and second-entry pages are both a ChatFragment created
 * with 1003, and tip counts go to the host activity under the same 1003 value.
 */
package com.dalrolio.ecg.chatui.fragment;

import androidx.fragment.app.Fragment;

import com.dalrolio.ecg.chatui.activity.ChatMainActivity;

public class ChatBattleCampFragment extends ChatTabFragment {
    private static final String TAG = "ChatBattleCampFragment";

    @Override
    public void setTabTip(ChatFragment pFragment, int tip) {
        // The tip is dropped when checkActivity rejects the current activity, so nothing is cast
        // on a stale or missing host.
        if (ChatMainActivity.checkActivity(getActivity()))
            ((ChatMainActivity) getActivity()).setTabTip(1003, tip);
    }

    @Override
    public Fragment newFirstInstance() {
        return ChatFragment.newInstance(1003);
    }

    @Override
    public void updateTabView() {

    }

    @Override
    public boolean isSecondEnter() {
        // Always false, so no separate second-entry flow applies here.
        return false;
    }

    @Override
    public Fragment newSecondInstance() {
        return ChatFragment.newInstance(1003);
    }

    @Override
    public void switchActivity() {

    }
}

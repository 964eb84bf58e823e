/*
 * Holds the chat tab for channel 1001. Both pages are the same ChatFragment, and tips are
 * forwarded to ChatMainActivity under id 1001. It differs from the plain camp tab only in
 * onQueryData. There, each query first runs the base query, then takes any pending float notice
 * for 1001 and shows it in a tip dialog. The remaining hooks are empty, and isSecondEnter is
 * always false.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.view.dialog.DialogHelper;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;

/**
 * The season sect-force tab (channel 1001): one group chat.
 */
public class ChatSectForceTabFragment extends ChatTabFragment {
    private static final String TAG = "ChatSectForceTabFragment";

    @Override
    public void setTabTip(ChatFragment fragment, int tip) {
        if (ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setTabTip(1001, tip);
        }
    }

    @Override
    public Fragment newFirstInstance() {
        return ChatFragment.newInstance(1001);
    }

    @Override
    public Fragment newSecondInstance() {
        return ChatFragment.newInstance(1001);
    }

    /**
     * The notice the game left for this channel (ECGNaviteAdapter.showForceNoticeMessage) shows
     * once, when the tab shows.
     */
    @Override
    protected void onQueryData() {
        // The base query runs first, so the chat's own data request is made before any dialog
        // appears.
        super.onQueryData();
        String notice = ServiceInterface.takePendingFloatNotice(1001);
        // A null or empty notice means nothing is pending for this channel, so no dialog opens.
        if (!TextUtils.isEmpty(notice)) {
            DialogHelper.showTipDialog(getActivity(), notice, 3000L);
        }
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

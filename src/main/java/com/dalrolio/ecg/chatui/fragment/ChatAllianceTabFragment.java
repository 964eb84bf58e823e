/*
 * Alliance tab of the main chat screen, built on the two-page switching of ChatTabFragment. The
 * first page is conversation type 2 (alliance) and the second is type 10 (world-championship
 * team). The sub bar appears while the team page is open or a team conversation exists, and
 * switching asks ChatMainActivity to enter the team chat.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.WorldChpTeamItem;

/**
 * The alliance tab: the alliance chat, or the world-championship team chat (conversation type
 * 10); the sub bar switches between the two while the user has such a team.
 */
public class ChatAllianceTabFragment extends ChatTabFragment {
    private static final String TAG = "ChatAllianceTabFragment";

    @Override
    public void setTabTip(ChatFragment fragment, int tip) {
        // Only a tip from the fragment this tab counts as current reaches the activity, and it
        // goes to the activity's tab 2.
        if (isCurrentFragment(fragment) && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setTabTip(2, tip);
        }
    }

    @Override
    public Fragment newFirstInstance() {
        return ChatFragment.newInstance(2);
    }

    @Override
    public Fragment newSecondInstance() {
        return ChatFragment.newInstance(10);
    }

    @Override
    public void updateTabView() {
        if (mTabSubView == null) {
            return;
        }
        // The bar stays visible while the team page is open, even if the team conversation no
        // longer exists.
        boolean enable = isSecondEnter() || ConversationManager.getInstance().hasWorldChpTeamConversation();
        mTabSubView.setVisibility(enable ? View.VISIBLE : View.GONE);
        // The bar names the page that is not shown: the alliance while on the team page, and the
        // team title otherwise.
        mTabSubView.setTitle(isSecondEnter() ? LanguageManager.getLangKey("115000") : WorldChpTeamItem.getWorldChpTeamTitle());
        mTabSubView.setOnClickListener(v -> enterSecond());
    }

    @Override
    public void switchActivity() {
        if (ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).enterWorldChpTeam();
        }
    }

    @Override
    public boolean isSecondEnter() {
        // The team page counts as open only while the activity is valid and reports that it has
        // entered the team chat.
        return ChatMainActivity.checkActivity(getActivity()) && ((ChatMainActivity) getActivity()).isWorldChpTeamEnter();
    }
}

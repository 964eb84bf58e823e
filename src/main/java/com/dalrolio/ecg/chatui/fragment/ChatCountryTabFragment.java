/*
 * Country tab of the main chat screen, built on the two-page switching of ChatTabFragment. The
 * first page is conversation type 1 (country) and the second is type 8 (battle). Tips go to the
 * activity's tab 1, and switching asks ChatMainActivity to enter battle.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BattleItem;

/**
 * The country tab: the country chat, or the battle chat (conversation type 8) while the screen is
 * in battle; once in battle, the sub bar switches between the two.
 */
public class ChatCountryTabFragment extends ChatTabFragment {
    private static final String TAG = "ChatCountryTabFragment";

    /**
     * Set to true by updateTabView the first time the battle page is open, and never cleared in
     * this fragment, so the sub bar stays after battle is left.
     */
    private boolean mBattleEntered;

    @Override
    public void setTabTip(ChatFragment fragment, int tip) {
        if (isCurrentFragment(fragment) && ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).setTabTip(1, tip);
        }
    }

    @Override
    public Fragment newFirstInstance() {
        return ChatFragment.newInstance(1);
    }

    @Override
    public Fragment newSecondInstance() {
        return ChatFragment.newInstance(8);
    }

    @Override
    public void updateTabView() {
        mBattleEntered |= isSecondEnter();
        if (mTabSubView == null) {
            return;
        }
        mTabSubView.setVisibility(mBattleEntered ? View.VISIBLE : View.GONE);
        // The bar names the page that is not shown: the country while in battle, and the battle
        // title otherwise.
        mTabSubView.setTitle(isSecondEnter() ? LanguageManager.getLangKey("105300") : BattleItem.getBattleTitle());
        mTabSubView.setOnClickListener(v -> enterSecond());
    }

    @Override
    public void switchActivity() {
        if (ChatMainActivity.checkActivity(getActivity())) {
            ((ChatMainActivity) getActivity()).enterBattle();
        }
    }

    @Override
    public boolean isSecondEnter() {
        return ChatMainActivity.checkActivity(getActivity()) && ((ChatMainActivity) getActivity()).isBattleEnter();
    }
}

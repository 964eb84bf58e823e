/*
 * A friend-request row. Its single button swaps label and background with the friend's accept
 * state, and only appears when there is a friend.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

/**
 * A friend request: its button accepts it, or refuses it once accepted.
 */
public class NewFriendItem extends BaseFriendItem {
    private static final String ACCEPT_KEY = "132516";
    private static final String REFUSE_KEY = "132517";

    public NewFriendItem(IFriend friend, boolean dividerEnable) {
        super(friend, dividerEnable);
    }

    @Override
    public boolean isNewFriend() {
        return true;
    }

    @Override
    public boolean hasButton() {
        return friend != null;
    }

    @Override
    public CharSequence getButtonName() {
        // An accepted request shows the refuse label; one not yet accepted shows accept.
        return LanguageManager.getLangKey(isAccept() ? REFUSE_KEY : ACCEPT_KEY);
    }

    @Override
    public int getButtonBackground() {
        // Accepted uses the negative style (for refusing), and not accepted uses the positive
        // style.
        return isAccept() ? R.drawable.ecg_chatui_button_negative : R.drawable.ecg_chatui_button_positive;
    }
}

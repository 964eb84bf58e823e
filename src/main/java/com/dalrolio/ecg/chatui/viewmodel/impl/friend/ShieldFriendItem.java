/*
 * A shielded-friend row. Its button swaps label and background with the friend's current shield
 * state, and only appears when there is a friend.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

/**
 * A shielded friend: its button lifts the shield, or shields again once lifted.
 */
public class ShieldFriendItem extends BaseFriendItem {
    private static final String SHIELD_KEY = "132518";
    private static final String UNSHIELD_KEY = "132519";

    public ShieldFriendItem(IFriend friend, boolean dividerEnable) {
        super(friend, dividerEnable);
    }

    @Override
    public boolean hasButton() {
        return friend != null;
    }

    @Override
    public CharSequence getButtonName() {
        // A shielded friend shows the unshield label; one not shielded shows shield.
        return LanguageManager.getLangKey(isShield() ? UNSHIELD_KEY : SHIELD_KEY);
    }

    @Override
    public int getButtonBackground() {
        // Shielded uses the positive style (for lifting the shield), and not shielded uses the
        // negative style.
        return isShield() ? R.drawable.ecg_chatui_button_positive : R.drawable.ecg_chatui_button_negative;
    }
}

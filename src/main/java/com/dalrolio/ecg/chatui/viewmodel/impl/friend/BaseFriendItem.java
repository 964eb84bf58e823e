/*
 * Wraps one friend as a row. The friend's state (shield, accept) is read through it, and actions
 * are forwarded to it when present. Defaults give no content, no button and false kind flags.
 * Subclasses override only what their row needs: request and shield rows add a button, and the
 * nested fixed rows replace title and icon and set a kind flag. Settings come from
 * ChatSettingManager, keyed by the friend's id as a single chat.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatSettingManager;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * View model over one friend. Without a friend (the fixed rows) every call answers empty, false
 * or nothing.
 */
public abstract class BaseFriendItem implements IFriendView {
    /**
     * Null for the SpecialItem rows; every method below checks it before use.
     */
    protected final IFriend friend;
    private final boolean dividerEnable;

    protected BaseFriendItem(IFriend friend, boolean dividerEnable) {
        this.friend = friend;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IFriend getFriend() {
        return friend;
    }

    @Override
    public CharSequence getTitle() {
        // Returns the friend's name unchanged; the empty string is used only when there is no
        // friend.
        return friend == null ? "" : friend.getName();
    }

    @Override
    public CharSequence getContent() {
        // No content by default, and no shown subclass overrides it, so hasContent answers false
        // for all of them.
        return null;
    }

    @Override
    public boolean hasContent() {
        // TextUtils.isEmpty counts both null and a zero-length text as empty.
        return !TextUtils.isEmpty(getContent());
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            AvatarHelper.setAvatar(avatarView, friend);
        }
    }

    @Override
    public boolean hasButton() {
        // No button by default. NewFriendItem and ShieldFriendItem override this, getButtonName
        // and getButtonBackground together.
        return false;
    }

    @Override
    public CharSequence getButtonName() {
        return null;
    }

    @Override
    public int getButtonBackground() {
        // 0 stands for no drawable while there is no button.
        return 0;
    }

    @Override
    public boolean isShield() {
        return friend != null && friend.isShield();
    }

    @Override
    public void shieldFriend() {
        if (friend != null) {
            friend.shieldFriend();
        }
    }

    @Override
    public void unShieldFriend() {
        if (friend != null) {
            friend.unShieldFriend();
        }
    }

    @Override
    public boolean isAccept() {
        return friend != null && friend.isAccept();
    }

    @Override
    public void acceptFriend() {
        if (friend != null) {
            friend.acceptFriend();
        }
    }

    @Override
    public void refuseFriend() {
        if (friend != null) {
            friend.refuseFriend();
        }
    }

    @Override
    public boolean dividerEnable() {
        return dividerEnable;
    }

    @Override
    public boolean isNewFriend() {
        // The three kind flags default to false. NewFriendItem, GroupSpecialItem and
        // ShieldFriendSpecialItem each turn on their own one.
        return false;
    }

    @Override
    public boolean isGroupChat() {
        return false;
    }

    @Override
    public boolean isShieldFriend() {
        return false;
    }

    @Override
    public boolean hasSetting() {
        // This calls getSettings, so every check asks ChatSettingManager afresh.
        List<IChatSettingView> settings = getSettings();
        return settings != null && !settings.isEmpty();
    }

    /**
     * The settings of the single chat with this friend.
     */
    @Override
    public List<IChatSettingView> getSettings() {
        // Fixed rows have no friend and so no settings, which makes hasSetting false for them.
        if (friend == null) {
            return new ArrayList<>();
        }
        return ChatSettingManager.getInstance().getChatSettings(friend.getFriendId(), ConversationType.TYPE_SINGLE);
    }

    /**
     * Always builds a FriendItem with its divider on. FriendListItem.wrap is used where the
     * divider depends on position.
     */
    public static IFriendView wrap(IFriend friend) {
        return new FriendItem(friend);
    }

    /**
     * A fixed row with a title and an icon and no friend.
     */
    abstract static class SpecialItem extends BaseFriendItem {
        private final String titleKey;
        private final int iconResource;

        SpecialItem(String titleKey, int iconResource) {
            // No friend, and the divider is always on.
            super(null, true);
            this.titleKey = titleKey;
            this.iconResource = iconResource;
        }

        @Override
        public CharSequence getTitle() {
            // A null key (AddMemberItem) gives an empty title instead of a lookup.
            return titleKey == null ? "" : LanguageManager.getLangKey(titleKey);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // The icon comes from a fixed resource rather than AvatarHelper, since there is no
                // friend to draw.
                avatarView.setIconResource(iconResource);
            }
        }
    }

    /** The row that opens the group list. */
    public static class GroupSpecialItem extends SpecialItem {
        public GroupSpecialItem() {
            super("132515", R.drawable.ecg_chatui_icon_group);
        }

        @Override
        public boolean isGroupChat() {
            return true;
        }
    }

    /** The row that opens the shielded friends. */
    public static class ShieldFriendSpecialItem extends SpecialItem {
        public ShieldFriendSpecialItem() {
            super("132514", R.drawable.ecg_chatui_icon_shield);
        }

        @Override
        public boolean isShieldFriend() {
            return true;
        }
    }

    /** The tile that adds members. */
    public static class AddMemberItem extends SpecialItem {
        public AddMemberItem() {
            super(null, R.drawable.ecg_chatui_icon_add_member);
        }
    }
}

package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * A fixed row of the conversation hub that opens another screen. It has no conversation; a row
 * standing for a list of conversations shows their unread total and the newest one's time.
 */
public abstract class CustomListItem extends ConversationItem {
    private final String titleKey;
    private final int iconResource;
    private final IConversationListView conversationList;

    protected CustomListItem(String titleKey, int iconResource, IConversationListView conversationList) {
        super(null, true);
        this.titleKey = titleKey;
        this.iconResource = iconResource;
        this.conversationList = conversationList;
    }

    @Override
    public CharSequence getTitle() {
        return LanguageManager.getLangKey(titleKey);
    }

    @Override
    public CharSequence getTime() {
        if (conversationList == null || conversationList.getConversions().isEmpty()) {
            return "";
        }
        return conversationList.getConversions().get(0).getTime();
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            avatarView.setIconResource(iconResource);
        }
    }

    @Override
    public int getUnreadCount() {
        return conversationList == null ? 0 : conversationList.getUnreadCount();
    }

    /** Opens the friend list. */
    public static class FriendItem extends CustomListItem {
        public FriendItem() {
            super("132512", R.drawable.ecg_chatui_icon_friend, null);
        }
    }

    /** Opens the shielded friends. */
    public static class ShieldItem extends CustomListItem {
        public ShieldItem() {
            super("132514", R.drawable.ecg_chatui_icon_shield, null);
        }
    }

    /** The timeline entry. */
    public static class TimeLineItem extends CustomListItem {
        public TimeLineItem() {
            super("132513", R.drawable.ecg_chatui_icon_timeline, null);
        }
    }
}

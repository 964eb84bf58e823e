package com.dalrolio.ecg.chatui.adapter;

import android.text.Spannable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.AllianceSystemConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.CountrySystemConversation;
import com.dalrolio.ecg.chatui.helper.TextMessageHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.swipe.SkinCompatSwipeLayout;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ModConversationItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

public class ConversationAdapter extends BaseQuickAdapter<IConversationView, BaseViewHolder> {

    private static final String TAG = "ConversationAdapter";

    public ConversationAdapter() {
        // The same switch picks the layout here and decides below whether the swipe views are
        // bound. Both must read the same flag, since the swipe ids are only looked up when the
        // swipe layout was chosen.
        super(SwitchManager.isEnable("ecg_chat_message_delete_android") ? R.layout.ecg_chatui_fragment_messages_swipe_item : R.layout.ecg_chatui_fragment_messages_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, IConversationView item) {

        if (item == null) {
            return;
        }

        if (SwitchManager.isEnable("ecg_chat_message_delete_android")) {
            SkinCompatSwipeLayout itemLayout = helper.getView(R.id.ecg_chatui_fragment_messages_swipe_item);
            itemLayout.setLeftSwipe(true);
            helper.setText(R.id.ecg_chatui_fragment_messages_item_delete, LanguageManager.getLangKey("115890"));
            // setGone shows the view when the flag is true, so the delete button appears only for
            // items that allow deletion.
            helper.setGone(R.id.ecg_chatui_fragment_messages_item_delete, item.deleteEnable());
            helper.addOnClickListener(R.id.ecg_chatui_fragment_messages_item);
            helper.addOnClickListener(R.id.ecg_chatui_fragment_messages_item_delete);
        }


        // Either step may give null. VIP marks are only shown when the recipient is a friend,
        // otherwise the name is shown plain.
        IRecipient recipient = item.getConversation() == null ? null : item.getConversation().getRecipient();
        if (recipient != null && recipient.getRecipient() instanceof IFriend) {
            IFriend friend = (IFriend) recipient.getRecipient();
            ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(item.getTitle(), friend.getVip(), friend.isSVip());
        } else {
            ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(item.getTitle(), null, false);
        }

        TextView contentView = helper.getView(R.id.ecg_chatui_fragment_messages_item_content);
        Spannable content = TextMessageHelper.getConversationText(item.getConversation(), contentView);

        boolean hasContent = !TextUtils.isEmpty(content);
        // Empty conversation text hides the content line rather than leaving a blank row.
        helper.setGone(R.id.ecg_chatui_fragment_messages_item_content, hasContent);
        helper.setText(R.id.ecg_chatui_fragment_messages_item_content, content);
        helper.setText(R.id.ecg_chatui_fragment_messages_item_time, item.getTime());
        helper.setGone(R.id.ecg_chatui_fragment_messages_item_divider, item.dividerEnable());

        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));

        setUnreadUI(helper, item);

    }

    private void setUnreadUI(BaseViewHolder helper, IConversationView item) {
        int unreadType = getUnreadType(item);
        boolean hasUnread = item.hasUnread();
        int unreadCount = item.getUnreadCount();
        SDKLog.d(TAG, "unreadType:" + unreadType + ", hasUnread:" + hasUnread + ", unreadCount:" + unreadCount);
        setUnreadCountView(helper, unreadType, hasUnread, unreadCount);
    }


    // unreadType 1: point indicator, 2: number indicator, other: hidden
    private void setUnreadCountView(BaseViewHolder helper, int unreadType, boolean hasUnread, int unreadCount) {
        // Type 1 is a dot only. The count text is hidden and cleared so a recycled row keeps no
        // old number.
        if (unreadType == 1) {
            helper.setGone(R.id.ecg_chatui_fragment_messages_unread_indicate_container, hasUnread);

            helper.setGone(R.id.ecg_chatui_fragment_messages_unread_indicate_text, false);
            helper.setText(R.id.ecg_chatui_fragment_messages_unread_indicate_text, "");
        } else if (unreadType == 2) {
            // Type 2 shows the raw count with no cap, unlike the tab indicator. The container
            // still follows hasUnread.
            helper.setGone(R.id.ecg_chatui_fragment_messages_unread_indicate_container, hasUnread);

            helper.setGone(R.id.ecg_chatui_fragment_messages_unread_indicate_text, true);
            helper.setText(R.id.ecg_chatui_fragment_messages_unread_indicate_text, "" + unreadCount);
        } else {
            // Any other type hides both the dot and the count, whatever the unread state.
            helper.setGone(R.id.ecg_chatui_fragment_messages_unread_indicate_container, false);

            helper.setGone(R.id.ecg_chatui_fragment_messages_unread_indicate_text, false);
        }
    }

    private int getUnreadType(IConversationView item) {

        // Mod and blocked-stranger items are checked before their conversation, so they always use
        // their own tip settings. A missing chat setting gives 0 everywhere below, which hides the
        // indicator.
        if (item instanceof ModConversationItem) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getModMessageTip() : 0;
        } else if (item instanceof BlockConversationItem) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getStrangerMessageBoxTip() : 0;
        }

        IConversation conversation = item.getConversation();

        if (conversation == null) {
            return 0;
        }

        if (conversation instanceof CountrySystemConversation) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getCountrySystemTip() : 0;
        }

        if (conversation instanceof AllianceSystemConversation) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getAllianceSystemTip() : 0;
        }

        int conversationType = conversation.getType();

        // Types 4 and 7 share getNormalGroupChatTip. Any type not listed gives 0.
        if (conversationType == 4 || conversationType == 7) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getNormalGroupChatTip() : 0;
        } else if (conversationType == 3) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getSingleChatTip() : 0;
        } else if (conversationType == 1000) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getSaCampTip() : 0;
        } else if (conversationType == 1001) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getSectForceTip() : 0;
        } else if (conversationType == 1002) {
            // Battle tips depend on ChatServiceController.battleType as read at bind time. Rows
            // only pick up a changed battle type when they are bound again.
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getBattleChatTipByBattleType(ChatServiceController.battleType) : 0;
        } else if (conversationType == 1003) {
            return ConfigManager.getInstance().getChatSetting() != null ? ConfigManager.getInstance().getChatSetting().getBattleCampChatTipByBattleType(ChatServiceController.battleType) : 0;
        }

        return 0;
    }
}

/*
 * Defines what one message row needs: which side it sits on, its sender badges (name, VIP, NPC,
 * flag, knight), an error tip and a state. The time tip is switched on per row from outside, and
 * each subclass in impl.message fixes getItemType to its own layout constant.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * What a message row shows; getItemType picks the row layout.
 */
public interface IMessageView {

    IMessage<MsgItem> getMessage();

    boolean isReceive();

    boolean isRtl();

    boolean isLeft();

    boolean showTimeTip();

    /**
     * ConversationItem.getMessages sets this on every row it builds, by comparing the message with
     * the one before it.
     */
    void setShowTimeTip(boolean showTimeTip);

    CharSequence getTimeTip();

    Spannable getName();

    boolean isSVip();

    Spannable getVip();

    boolean isNpc();

    Drawable getNationalFlag();

    Drawable getKnightIcon();

    Spannable getErrorTip();

    int getItemType();

    int getState();

    void setAvatar(AvatarView avatarView);

    void showPlayer();

    void prepare();
}

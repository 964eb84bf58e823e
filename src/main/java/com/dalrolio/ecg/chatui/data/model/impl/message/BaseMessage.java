/*
 * Wraps a MsgItem as an IMessage, reading id, content, sender, state, timestamps, media fields and
 * translation flags from the item. Many getters fall back to null, "", 0 or false when the item is
 * null, but some read the item directly and require it to be non-null. Equality first compares
 * item identity, then falls back to MessageHelper.isEqualMessage, while hashCode uses only the
 * item's hash. Static helpers sort lists with MessageComparator and choose a subclass from the
 * item's post code.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.MessageType;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;

import java.util.Collections;
import java.util.List;

public abstract class BaseMessage implements IMessage<MsgItem> {
    /**
     * The read and send groups reuse the same values: STATE_UNREAD equals STATE_SENDING and
     * STATE_READ equals STATE_FAILED. Only the constant's name says which field it describes;
     * getState returns sendState.
     */
    public static final int STATE_UNREAD = 0;
    public static final int STATE_READ = 1;
    public static final int STATE_SENDING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_SUCCESS = 2;

    protected MsgItem message;

    public BaseMessage(MsgItem message){
        this.message = message;
    }

    @Override
    public int getType() {
        return MessageType.wrapMessageType(message);
    }

    @Override
    public String getMessageId() {
        if (message == null) {
            return toString();
        }

        // Own messages are keyed by sendLocalTime and received ones by createTime, as decimal
        // strings, so createTime 12345 gives "12345". A null item falls back to this object's
        // toString.
        if (message.isSelfMsg()) {
            return message.sendLocalTime + "";
        } else {
            return message.createTime + "";
        }
    }

    @Override
    public MsgItem getMessage() {
        return message;
    }

    @Override
    public String getContent() {
        if (message == null) {
            return "";
        }

        // Only for message type 3, handleRedPackageFinishState runs before the text is read, and a
        // non-empty translateMsg is preferred over msg.
        if (getType() == 3) {
            message.handleRedPackageFinishState();
            if (TextUtils.isEmpty(message.translateMsg)) {
                return message.msg;
            }
            return message.translateMsg;
        }
        return message.msg;
    }

    /**
     * Looks up the sender by uid on every call. If the lookup yields null, the wrapper's null
     * checks supply the fallback values.
     */
    @Override
    public IFriend getSender() {
        return BaseFriend.wrap(UserManager.getInstance().getUser(message.uid));
    }

    @Override
    public IConversation getReceiver() {
        return new Conversation(message.chatChannel);
    }

    @Override
    public IRecipient getRecipient() {
        return null;
    }

    /**
     * This getter and getReceiver, isReceive, getTime, getErrorCode and getErrorTime require a
     * non-null item.
     */
    @Override
    public int getState() {
        return message.sendState;
    }

    @Override
    public boolean isReceive() {
        return !message.isSelfMsg();
    }

    @Override
    public String getNationalFlag() {
        if (message != null) {
            return message.getBannerIcon();
        }

        return null;
    }

    @Override
    public String getKnightIcon() {
        if (message == null) {
            return null;
        }

        // An icon is shown only when the chat setting for the channel type, given as a string,
        // equals 1 and the sender's knight level is not -1. Level 3 gives "knight_lit_3".
        if (ConfigManager.getInstance().getChatSetting().getKnightShowIconMap(Integer.toString(message.channelType)) != 1) {
            return null;
        }

        int level = getSender().getKnightLevel();
        if (level == -1) {
            return null;
        }

        return "knight_lit_" + level;
    }

    @Override
    public long getTime() {
        // createTime wins when positive. Otherwise sendLocalTime is used, for example for an own
        // message whose createTime is still 0.
        return message.createTime > 0 ? message.createTime : message.sendLocalTime;
    }

    @Override
    public String getErrorCode() {
        return message.sendErrorCode;
    }

    @Override
    public long getErrorTime() {
        return message.sendErrorBanTime;
    }

    @Override
    public String getLocalPath() {
        return message == null ? null : message.localFilePath;
    }

    @Override
    public String getUrl() {
        return message == null ? null : message.mediaUrl;
    }

    @Override
    public String getMd5() {
        return message == null ? null : message.mediaMd5;
    }

    @Override
    public boolean isUnhandled() {
        // Only received red-package messages count, and only while messageState is 1 or negative.
        if (message == null || message.isSelfMsg()) {
            return false;
        }

        if (!message.isRedPackageMessage()) {
            return false;
        }

        return message.messageState == 1 || message.messageState < 0;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isClick() {
        return message == null ? false: message.isClicked;
    }

    @Override
    public void maskAsClick() {
        if (message != null) {
            message.maskAsClick();
        }
    }

    @Override
    public boolean isExpire() {
        return false;
    }

    @Override
    public int getDuration() {
        return message == null ? 0 : message.mediaDuration;
    }

    @Override
    public boolean isEqualsMessage(IMessage message) {
        return MessageHelper.isEqualMessage(this, message);
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean isTranslateEnable() {
        return TranslateHelper.isTranslateEnable(message);
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return TranslateHelper.isAutoTranslateEnable(message);
    }

    @Override
    public boolean hasTranslated() {
        return TranslateHelper.hasTranslated(message);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Requires the exact same runtime class, so a Message never equals a LastMessage built
        // from the same item.
        if (obj == null || getClass() != obj.getClass())
            return false;
        BaseMessage other = (BaseMessage) obj;
        if (message == other.message) {
            return true;
        }
        return MessageHelper.isEqualMessage(this, other);
    }

    @Override
    public int hashCode() {
        // Hashes the wrapped item, or 0 when it is null.
        return message == null ? 0 : message.hashCode();
    }

    public static void sort(List<IMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // Sorts the caller's list in place; a null or empty list is left untouched.
        Collections.sort(messages, new MessageComparator());
    }

    public static IMessage wrap(MsgItem message) {
        if (message != null) {
            int post = message.post;
            // Post codes 9, 31, 41 and 43 give BuildUpMessage, and POST_AUDIO gives VoiceMessage.
            // Every other code, and a null item, gives Message.
            if (post == 9
                    || post == 31
                    || post == 41
                    || post == 43) {
                return new BuildUpMessage(message);
            } else if (post == MsgItem.POST_AUDIO) {
                return new VoiceMessage(message);
            }
        }
        return new Message(message);
    }

    /**
     * Always builds LastMessage, whatever the post code.
     */
    public static IMessage wrapLastMessage(MsgItem message) {
        return new LastMessage(message);
    }

    public static IMessage wrapDraftMessage(ChatChannel channel) {
        return new DraftMessage(channel);
    }
}

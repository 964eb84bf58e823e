/*
 * Adapts a data-layer IMessage into an IMessageView for chat list rows; wrap picks the concrete
 * subclass from the message's type code, and any code not listed becomes a text item. Most
 * accessors pass through to the message or its sender. The side a row sits on comes from combining
 * isReceive with the global right-to-left setting. The name source and the avatar source each
 * depend on a SwitchManager switch, read on every call. showTimeTip is plain state set by the
 * caller, and flag and knight icons are looked up by resource name, with null returned on any
 * failure.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.utils.ErrorTipUtils;
import com.dalrolio.ecg.chatui.utils.TimeUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import skin.support.content.res.SkinCompatResources;

public abstract class MessageItem implements IMessageView{
    public static final int TEXT_RECEIVE_TYPE = 0;// 普通聊天
    public static final int TEXT_SEND_TYPE = 1;// 普通聊天
    public static final int IMAGE_RECEIVE_TYPE = 2;// 图片
    public static final int IMAGE_SEND_TYPE = 3;// 图片
    public static final int RED_PACKAGE_RECEIVE_TYPE = 4;// 红包
    public static final int RED_PACKAGE_SEND_TYPE = 5;// 红包
    public static final int TIP_TYPE = 6;//tip类型
    public static final int MEMBER_ATTRIBUTE = 7;
    public static final int VOICE_RECEIVE_TYPE = 8; // 收到声音消息
    public static final int VOICE_SEND_TYPE = 9; // 发出声音消息
    public static final int BUILD_UP_RECEIVE_TYPE = 10; // 收到建筑升级
    public static final int BUILD_UP_SEND_TYPE = 11; // 发送建筑升级
    public static final int LORD_SHOWDOWN_TYPE = 12;//显示领主视图
    protected IMessage message; // 数据层消息实例

    /**
     * False until setShowTimeTip is called; this class only stores the value and never computes
     * it.
     */
    protected boolean showTimeTip;

    public MessageItem(IMessage message){
        this.message = message;
    }

    @Override
    public IMessage getMessage(){
        return message;
    }

    @Override
    public boolean isReceive(){
        return message.isReceive();
    }

    @Override
    public boolean isRtl() {
        return ConfigManager.getInstance().needRTL();
    }

    @Override
    public boolean isLeft(){
        // When right-to-left is on, this is false for every message, received or sent.
        return isReceive() && !isRtl();
    }

    @Override
    public boolean showTimeTip() {
        return showTimeTip;
    }

    @Override
    public void setShowTimeTip(boolean showTimeTip) {
        this.showTimeTip = showTimeTip;
    }

    @Override
    public CharSequence getTimeTip(){
        // The stored time is multiplied by 1000 before formatting, so it is treated as seconds;
        // for example 90 becomes 90000 milliseconds. The long literal keeps the product from
        // overflowing int.
        return TimeUtils.getTimeToShow(message.getTime() * 1000L);
    }

    @Override
    public Spannable getName(){
        if (SwitchManager.isEnable("ecg_chat_ignored_asn")) { //如果该开关未开启，则使用中控发送的asn做为玩家昵称，否则玩家显示游戏本地化的名称
            // Stays -1 when the payload is neither a MsgItem nor a ChatChannel; that value matches
            // none of the codes below, so the plain name is used.
            int channelType = -1;
            if (message.getMessage() instanceof MsgItem) {
                channelType = ((MsgItem) message.getMessage()).channelType;
            } else if (message.getMessage() instanceof ChatChannel) {
                channelType = ((ChatChannel) message.getMessage()).channelType;
            }

            // Only channel types 1, 1002 and 1003 use getName(true); every other channel, and
            // every message while the switch is off, uses getName().
            if (channelType == 1 || channelType == 1003 || channelType == 1002) {
                return new SpannableString(message.getSender().getName(true));
            }
        }

        return new SpannableString(message.getSender().getName());
    }

    @Override
    public boolean isSVip() {
        return message.getSender().isSVip();
    }

    @Override
    public Spannable getVip() {
        String vip = message.getSender().getVip();
        // An empty VIP string gives null, not an empty Spannable, so callers must check for null.
        if(TextUtils.isEmpty(vip)) return null;

        return new SpannableString(vip);
    }

    @Override
    public boolean isNpc() {
        return message.getSender().isNpc();
    }

    @Override
    public Drawable getNationalFlag(){
        // Any exception during the lookup, such as a name with no matching resource, is swallowed,
        // and the method returns null.
        try{
            if(message == null)
                return null;
            String nationalFlag = message.getNationalFlag();
            if(TextUtils.isEmpty(nationalFlag))
                return null;
            int resId = UIManager.getDrawableId(nationalFlag);
            return SkinCompatResources.getDrawable(UIManager.getContext(),resId);
        }catch (Exception e){
            // missing resource: no flag shown
        }

        return null;
    }

    @Override
    public Drawable getKnightIcon() {
        try{
            if(message == null)
                return null;
            String knightIcon = message.getKnightIcon();
            if(TextUtils.isEmpty(knightIcon))
                return null;
            int resId = UIManager.getDrawableId(knightIcon);
            return SkinCompatResources.getDrawable(UIManager.getContext(),resId);
        }catch (Exception e){
            // missing resource: no icon shown
        }

        return null;
    }

    @Override
    public Spannable getErrorTip(){
        return ErrorTipUtils.getErrorTip(message);
    }

    @Override
    public int getItemType() {
        // Returns 0, the value of TEXT_RECEIVE_TYPE, unless a subclass overrides it.
        return 0;
    }

    @Override
    public int getState() {
        return message.getState();
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if(avatarView == null)
            return;
        // With the switch on, the avatar is built from the whole message; with it off, only from
        // the sender.
        if(SwitchManager.isEnable("ecg_chat_show_gm3")){
            AvatarHelper.setAvatar(avatarView,message);
        }else{
            AvatarHelper.setAvatar(avatarView,message.getSender());
        }
    }

    @Override
    public void showPlayer() {
        AvatarHelper.showPlayer(message);
    }

    @Override
    public void prepare() {
        if(message != null)
            message.prepare();
    }

    /**
     * The codes here are the message's own type codes, not the *_TYPE constants above. For
     * example, 3 gives a RedPackageMessageItem, while 0, 8 or any other unlisted code gives a
     * TextMessageItem.
     */
    public static IMessageView wrap(IMessage message){
        switch (message.getType()){
            case 1:
                return new ImageMessageItem(message);
            case 2:
                return new TipMessageItem(message);
            case 3:
                return new RedPackageMessageItem(message);
            case 4:
                return new MemberAttributeItem(message);
            case 5:
                return new VoiceMessageItem(message);
            case 6:
                return new BuildUpMessageItem(message);
            case 7:
                return new LordShowdownMessageItem(message);
            default:
                return new TextMessageItem(message);
        }
    }
}

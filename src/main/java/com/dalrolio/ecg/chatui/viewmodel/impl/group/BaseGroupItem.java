/*
 * Wraps an IGroup as an IGroupView for list rows. Each query or action goes to the group after a
 * null check, so a null group gives empty text, empty lists, false flags and no-op actions.
 * Members are converted one by one through BaseFriendItem.wrap. Settings come from
 * ChatSettingManager, keyed by group id and type, and the avatar is chosen from the group type.
 * The static wrap factories return null for a null group and otherwise build a GroupItem with the
 * chosen divider flag.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.group;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.dalrolio.ecg.chatui.manager.ChatSettingManager;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.GroupItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroupItem implements IGroupView {
    private IGroup group;
    /**
     * Fixed at construction: it is false unless the two-argument constructor is used, and it is
     * only read back by dividerEnable().
     */
    private boolean dividerEnable;

    public BaseGroupItem(IGroup group){
        this(group,false);
    }

    public BaseGroupItem(IGroup group,boolean dividerEnable){
        this.group = group;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IGroup getGroup() {
        return group;
    }

    @Override
    public Spannable getTitle() {
        // A null or empty name yields an empty SpannableString rather than null, so the result can
        // always be set as text.
        return group != null && !TextUtils.isEmpty(group.getName())
                ? new SpannableString(group.getName())
                : new SpannableString("");
    }

    @Override
    public boolean hasMember() {
        if(group == null)
            return false;

        return group.hasMember();
    }

    @Override
    public List<IFriendView> getMembers() {
        if(group == null)
            return new ArrayList<>();

        List<IFriend> friendList = group.getMembers();
        // A new list is built on each call, so changes to the returned list never touch the
        // group's own members; three members give three wrapped views in the same order.
        List<IFriendView> views = new ArrayList<>();
        for(IFriend friend:friendList)
            views.add(BaseFriendItem.wrap(friend));

        return views;
    }

    @Override
    public boolean hasSetting() {
        // Built on getSettings, so every call fetches the list from ChatSettingManager again; a
        // null list and an empty list both give false.
        List<IChatSettingView> chatSettingViews = getSettings();
        return chatSettingViews != null && !chatSettingViews.isEmpty();
    }

    @Override
    public List<IChatSettingView> getSettings() {
        if(group == null)
            return new ArrayList<>();

        return ChatSettingManager.getInstance().getChatSettings(group.getGroupId(),group.getType());
    }

    @Override
    public boolean renameEnable() {
        if(group == null)
            return false;
        return group.renameEnable();
    }

    @Override
    public void renameGroup(String name) {
        // Null or empty names stop here and never reach the group.
        if(group == null || TextUtils.isEmpty(name))
            return;
        group.renameGroup(name);
    }

    @Override
    public boolean addMemberEnable() {
        if(group == null)
            return false;
        return group.addMemberEnable();
    }

    @Override
    public void addMembers(List friendList) {
        if(group == null)
            return;
        group.addMembers(friendList);
    }

    @Override
    public boolean quiteEnable() {
        if(group == null)
            return false;
        return group.quiteEnable();
    }

    @Override
    public void quiteGroup() {
        if(group == null)
            return;

        group.quiteGroup();
    }

    @Override
    public boolean dividerEnable() {
        return dividerEnable;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if(avatarView == null)
            return;
        int type = group.getType();
        // Built-in channel types use fixed icons; other groups use their own avatar
        if(1 == type){
            // For type 1 the game language setting is mapped to an image name, and that name is
            // then resolved to a resource id in the chat context.
            String currentLang = LanguageManager.getLangImage(ConfigManager.getInstance().gameLang);
            avatarView.setIconResource(ImageUtil.getHeadResId(ChatManager.getContext(),currentLang));
        }else if(2 == type){
            avatarView.setIconResource(R.drawable.random_global);
        }else if(3 == type){
            avatarView.setIconResource(R.drawable.ecgnc_icon_country_channel);
        }else if(4 == type){
            avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_channel);
        }else{
            // Any type outside 1 to 4 falls through to AvatarHelper, which is given the group
            // itself.
            AvatarHelper.setAvatar(avatarView,group);
        }
    }

    @Override
    public void showPlayer() {

    }

    /**
     * Callers must handle a null return; this form is the same as calling wrap(group, false).
     */
    public static IGroupView wrap(IGroup group){
        if(group == null)
            return null;

        return new GroupItem(group,false);
    }

    public static IGroupView wrap(IGroup group,boolean dividerEnable){
        if(group == null)
            return null;

        return new GroupItem(group,dividerEnable);
    }
}

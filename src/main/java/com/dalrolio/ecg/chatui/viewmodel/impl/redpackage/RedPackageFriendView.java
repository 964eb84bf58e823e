/*
 * Shows one entry of a red package detail, either the sender or a receiver, as a row. The title
 * and avatar come from the wrapped friend, and the time is formatted with one date pattern shared
 * by all instances. The icon is taken from the owning RedPackageDetailView, so every row of one
 * package shows the same icon.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.redpackage;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RedPackageFriendView implements IRedPackageFriendView {
    /**
     * Created once when the class loads, using the device's default locale at that moment, and
     * shared by all instances.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final IRedPackageDetail.IRedPackageFriend redPackageFriend;
    private final RedPackageDetailView redPackageDetailView;

    public RedPackageFriendView(IRedPackageDetail.IRedPackageFriend redPackageFriend,RedPackageDetailView redPackageDetailView) {
        this.redPackageFriend = redPackageFriend;
        this.redPackageDetailView = redPackageDetailView;
    }

    @Override
    public IRedPackageDetail.IRedPackageFriend getRedPackageFriend() {
        return redPackageFriend;
    }

    @Override
    public String getTitle() {
        // A sender with a name gets it inserted into the 104988 text, a sender without a name gets
        // "", and a receiver gets the bare name.
        if (redPackageFriend.isSender()) {
            if(TextUtils.isEmpty(redPackageFriend.getFriend().getName())){
                return "";
            }
            return LanguageManager.getLangKey("104988",redPackageFriend.getFriend().getName());
        } else {
            return redPackageFriend.getFriend().getName();
        }
    }

    @Override
    public String getContent() {
        return formatter.format(redPackageFriend.getTime());
    }

    @Override
    public String getReceiveCount() {
        // The count is turned into text by concatenation, so 0 becomes "0".
        return redPackageFriend.getReceiverCount()+"";
    }

    @Override
    public Drawable getIconDrawable() {
        // Passes through to the owning detail view rather than using anything from this friend.
        return redPackageDetailView.getIconDrawable();
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if(avatarView != null){
            // This local takes the same value as the field.
            IRedPackageDetail.IRedPackageFriend redPackageFriend = getRedPackageFriend();
            AvatarHelper.setAvatar(avatarView,redPackageFriend.getFriend());
        }
    }

    @Override
    public void showPlayer() {

    }
}

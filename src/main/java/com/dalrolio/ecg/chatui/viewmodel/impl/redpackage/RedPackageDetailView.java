/*
 * Presents an IRedPackageDetail to the detail screen. Texts are LanguageManager strings filled
 * with counts from the detail, and the icon is either a fixed drawable or one named by a prefix
 * plus the item id. Package types 1, 3 and 5 share one branch, and 2 and 4 share another. Type 6
 * picks one of those two branches from the item type of a CommonRedPackegeDetail. Sender and
 * receivers are wrapped as RedPackageFriendView objects that hold this view, so each row gets its
 * icon back through getIconDrawable here.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.redpackage;

import android.graphics.drawable.Drawable;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;
import com.dalrolio.ecg.chatui.data.model.impl.redpackage.CommonRedPackegeDetail;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageDetailView;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class RedPackageDetailView implements IRedPackageDetailView {
    private IRedPackageDetail mRedPackage;
    /**
     * Joined with the item id to form a drawable name; for example, item id "200" gives
     * "ecgnc_icon_redpacket_detail_props_200".
     */
    private static final String PREFIX = "ecgnc_icon_redpacket_detail_props_";

    public RedPackageDetailView(IRedPackageDetail redPackageDetail) {
        mRedPackage = redPackageDetail;
    }

    @Override
    public boolean hasReceive() {
        return mRedPackage.hasReceive();
    }

    @Override
    public String getReceiveCount() {
        // The count is turned into text by string concatenation, so 0 becomes "0".
        return (mRedPackage.getReceiveCount() + "");
    }

    @Override
    public String getReceiveTip() {
        // Props类型的红包 已领取 不显示此文本
        if ((1 == mRedPackage.getType()
                || 3 == mRedPackage.getType()
                || 5 == mRedPackage.getType())
                && hasReceive()) {
            return LanguageManager.getLangByKey("104976");
        } else {
            // Only types 1, 3 and 5, and only once received, get the text; every other case
            // returns null rather than an empty string.
            return null;

        }
    }

    @Override
    public String getReceiveStatus() {
        switch (mRedPackage.getType()) {
            case 1:
            case 3:
            case 5:
                // The four placeholders are filled in order: received count, maximum receivers,
                // item received count and item maximum count.
                return LanguageManager.getLangByKey("104991",
                        "" + mRedPackage.getReceivedCount(),
                        "" + mRedPackage.getReceiveMaxCount(),
                        "" + mRedPackage.getItemReceivedCount(),
                        "" + mRedPackage.getItemMaxCount());
            case 2:
            case 4:
                // Types 2 and 4 add a fifth argument, the item's display name, looked up through
                // the native bridge by item id.
                String propName = getTextByXmlId(mRedPackage.getItemId());
                return LanguageManager.getLangByKey("650490",
                        "" + mRedPackage.getReceivedCount(),
                        "" + mRedPackage.getReceiveMaxCount(),
                        "" + mRedPackage.getItemReceivedCount(),
                        "" + mRedPackage.getItemMaxCount(), propName);
            case 6:
                // Type 6 reuses the two formats above, chosen by item type. A detail that is not a
                // CommonRedPackegeDetail, or an item type other than 1 or 2, drops out of the
                // switch.
                IRedPackageDetail redPackageDetail = mRedPackage;
                if (redPackageDetail instanceof CommonRedPackegeDetail) {
                    CommonRedPackegeDetail chatRedPackage = (CommonRedPackegeDetail) redPackageDetail;
                    if (chatRedPackage.getItemType() == 1) {
                        return LanguageManager.getLangByKey("104991",
                                "" + mRedPackage.getReceivedCount(),
                                "" + mRedPackage.getReceiveMaxCount(),
                                "" + mRedPackage.getItemReceivedCount(),
                                "" + mRedPackage.getItemMaxCount());
                    } else if (chatRedPackage.getItemType() == 2) {
                        String chatPropName = getTextByXmlId(mRedPackage.getItemId());
                        return LanguageManager.getLangByKey("650490",
                                "" + mRedPackage.getReceivedCount(),
                                "" + mRedPackage.getReceiveMaxCount(),
                                "" + mRedPackage.getItemReceivedCount(),
                                "" + mRedPackage.getItemMaxCount(), chatPropName);
                    }
                }
        }

        // Unlisted types, and type 6 cases that matched neither branch, end here with an empty
        // string.
        return "";
    }

    @Override
    public Drawable getIconDrawable() {
        switch (mRedPackage.getType()) {
            case 1:
            case 3:
            case 5:
                return SkinCompatResources.getDrawable(UIManager.getContext(), R.drawable.ecgnc_icon_redpacket_detail_gold);
            case 2:
            case 4:
                // The drawable is looked up by name through the skin library, using the
                // PREFIX-plus-item-id name.
                return SkinCompatResources.getDrawable(UIManager.getContext(), PREFIX + mRedPackage.getItemId());
            case 6:
                IRedPackageDetail redPackageDetail = mRedPackage;
                if (redPackageDetail instanceof CommonRedPackegeDetail) {
                    CommonRedPackegeDetail chatRedPackage = (CommonRedPackegeDetail) redPackageDetail;
                    if (chatRedPackage.getItemType() == 1) {
                        return SkinCompatResources.getDrawable(UIManager.getContext(), R.drawable.ecgnc_icon_redpacket_detail_gold);
                    } else if (chatRedPackage.getItemType() == 2) {
                        return SkinCompatResources.getDrawable(UIManager.getContext(), PREFIX + mRedPackage.getItemId());
                    }
                }
        }

        // Types with no icon, and unmatched type 6 details, give null.
        return null;
    }

    @Override
    public String getStatusTip() {
        switch (mRedPackage.getStatus()) {
            case 0:
                return LanguageManager.getLangByKey("650485");
            case 1:
                return LanguageManager.getLangByKey("104974");
            case 2:
                return LanguageManager.getLangByKey("650486");
            case 4:
                return LanguageManager.getLangByKey("180013");
        }

        // Status 3 and any other unlisted status fall back to this text.
        return LanguageManager.getLangByKey("650484");
    }

    @Override
    public boolean isValid() {
        return mRedPackage.isValid();
    }

    @Override
    public IRedPackageDetail getRedPackageDetail() {
        return mRedPackage;
    }

    @Override
    public IRedPackageFriendView getSender() {
        // A new wrapper is built on each call and holds this view, so its icon matches this
        // package's icon.
        return new RedPackageFriendView(mRedPackage.getSender(),this);
    }

    @Override
    public List<IRedPackageFriendView> getReceiverList() {
        // A null receiver list from the detail gives an empty list here.
        List<IRedPackageFriendView> packageFriendViews = new ArrayList<>();
        List<IRedPackageDetail.IRedPackageFriend> friends = mRedPackage.getReceiverList();
        if (friends != null) {
            for (IRedPackageDetail.IRedPackageFriend friend:friends){
                packageFriendViews.add(new RedPackageFriendView(friend,this));
            }
        }

        return packageFriendViews;
    }

    protected static String getTextByXmlId(String id) {
        // Calls the native method "getNameById" with the id as its only argument; a result that is
        // not a String would throw ClassCastException at the cast.
        return (String) JniController.getInstance().excuteJNIMethod("getNameById", new Object[]{id});
    }
}

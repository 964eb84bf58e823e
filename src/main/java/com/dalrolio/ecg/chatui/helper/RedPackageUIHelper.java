/*
 * Derives how a red-envelope chat bubble looks, and which tip it shows, from the message's numeric
 * state. The state is read from the wrapped MsgItem, but a switch check can force state 1 before
 * the message is read. State 1 is the only value that selects the normal background, title color
 * and icon; every other value selects the expired set. getTitle prefers a localized string keyed
 * by mediaUrl, then the default title for blank text, then the formatted message text. getIcon
 * looks up a per-envelope drawable named from mediaMd5, first in the app and then in the active
 * skin, and falls back to the built-in icon.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.dialog.DialogHelper;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.RedPackageMessageItem;

import skin.support.content.res.SkinCompatResources;

public class RedPackageUIHelper {

    private static final String TAG = "RedPackageUIHelper";

    /**
     * Formatted with mediaMd5 to build a drawable name, which getDrawable resolves at runtime by
     * identifier rather than through R.
     */
    private static final String RED_PACKAGE_ICON ="ecgnc_icon_chat_red_envelope_%s";//未打开状态的icon
    private static final String RED_PACKAGE_CLICK_ICON ="ecgnc_icon_chat_red_envelope_%s_clicked";//其他状态的icon

    /**
     * The switch check comes first, so even a null item reports 1 while the switch is disabled.
     * Otherwise a missing item, a missing message or a non-MsgItem payload gives 3, and a MsgItem
     * is passed to the overload below.
     */
    public static int getRedPackageState(RedPackageMessageItem redPacketViewItem) {
        if(SwitchManager.isDisable("ecg_opt_red_envelope_status")) {//开关关闭时统一按未打开处理
            return 1;
        }
        if(redPacketViewItem == null || redPacketViewItem.getMessage() == null){
            return 3;
        }
        IMessage message = redPacketViewItem.getMessage();
        if(!(message.getMessage() instanceof MsgItem)) {
            return 3;
        }
        MsgItem msgItem = (MsgItem) message.getMessage();
        return getRedPackageState(msgItem);

    }

    /**
     * When the unread switch is on, handleRedPackageFinishState runs before messageState is read,
     * so it can change the state that is returned. A null msgItem throws here; only the view-item
     * overload guards against null.
     */
    public static int getRedPackageState(MsgItem msgItem){
        if(SwitchManager.isEnable("unread_red_envelope")) {
            msgItem.handleRedPackageFinishState();
        }
        return msgItem.messageState;
    }

    public static Spannable getTitle(Context context, TextView textView, RedPackageMessageItem redPacketViewItem) {
        if(redPacketViewItem == null || redPacketViewItem.getMessage() == null){
            return new SpannableString(RedPackageUIHelper.getDefaultTitle());
        }
        IMessage message = redPacketViewItem.getMessage();
        if(!(message.getMessage() instanceof MsgItem)) {
            return new SpannableString(RedPackageUIHelper.getDefaultTitle());
        }

        MsgItem msgItem = (MsgItem) message.getMessage();

        if(!TextUtils.isEmpty(msgItem.mediaUrl)){
            // The mediaUrl itself is used as a language key. Its text is shown only when it is
            // non-empty and differs from the text returned for the key "default".
            String titleKey = LanguageManager.getLangKey(msgItem.mediaUrl);
            String defaultKey = LanguageManager.getLangKey("default");
            if(!TextUtils.isEmpty(titleKey) && !titleKey.equals(defaultKey)) {//显示mediaUrl对应的多语言
                return new SpannableString(titleKey);
            }
        }
        // Trimming makes a message of only spaces count as blank.
        if(TextUtils.isEmpty(msgItem.msg) || TextUtils.isEmpty(msgItem.msg.trim())) {//只有空格时也用默认标题
            return new SpannableString(RedPackageUIHelper.getDefaultTitle());
        }
        // Non-blank text is rendered by TextMessageHelper.getText from the full IMessage, and that
        // helper's Spannable is returned unchanged.
        return TextMessageHelper.getText(context, textView, redPacketViewItem.getMessage());
    }

    private static String getDefaultTitle(){
        // Looks up key 104973 and passes the text of key 104983 as the second argument of
        // getLangKey.
        return LanguageManager.getLangKey("104973", LanguageManager.getLangKey("104983"));
    }

    //根据消息状态获取背景图
    public static int getBackgroundResId(boolean isMyMessage, int redPacketState){
        if(redPacketState == 1) {
            return isMyMessage ? R.drawable.ecgnc_background_chat_bubble_red_package_right : R.drawable.ecgnc_background_chat_bubble_red_package_left;
        }else{
            return isMyMessage ? R.drawable.ecgnc_background_chat_bubble_red_package_right_expire : R.drawable.ecgnc_background_chat_bubble_red_package_left_expire;
        }
    }

    public static int getColorResId(int redPacketState){
        if(redPacketState == 1) {
            return R.color.ecg_chatui_chat_message_red_package_title_text_color;
        }else{
            return R.color.ecg_chatui_chat_message_red_package_title_expire_text_color;
        }
    }

    public static Drawable getIcon(RedPackageMessageItem redPacketViewItem, int redPacketState){
        // Every early return below uses the default icon for the state: switch disabled, missing
        // message, non-MsgItem payload, empty mediaMd5, or no drawable found under the built name.
        if(SwitchManager.isDisable("red_envelope_display_props_icon")){
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(redPacketState));
        }
        if(redPacketViewItem == null || redPacketViewItem.getMessage() == null){
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(redPacketState));
        }
        IMessage message = redPacketViewItem.getMessage();
        if(!(message.getMessage() instanceof MsgItem)) {
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(redPacketState));
        }
        MsgItem msgItem = (MsgItem) message.getMessage();
        if(TextUtils.isEmpty(msgItem.mediaMd5)){
            return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(redPacketState));
        }else{
            Drawable icon = getIconResId(msgItem.mediaMd5, redPacketState);
            if(icon == null){
                return SkinCompatResources.getDrawable(UIManager.getContext(), getDefaultIconResId(redPacketState));
            }
            return icon;
        }
    }

    /**
     * For example, mediaMd5 "ab12" in state 1 looks up ecgnc_icon_chat_red_envelope_ab12, and in
     * any other state it looks up ecgnc_icon_chat_red_envelope_ab12_clicked.
     */
    private static Drawable getIconResId(String mediaMd5, int redPacketState) {
        if(redPacketState == 1) {
            return getDrawable(UIManager.getContext(), String.format(RED_PACKAGE_ICON, mediaMd5));
        }else{
            return getDrawable(UIManager.getContext(), String.format(RED_PACKAGE_CLICK_ICON, mediaMd5));
        }
    }

    private static int getDefaultIconResId(int redPacketState) {
        if(redPacketState == 1) {
            return R.drawable.ecgnc_background_chat_bubble_red_package_icon;
        }else{
            return R.drawable.ecgnc_background_chat_bubble_red_package_expire_icon;
        }
    }

    public static String getRedPackageTip(int redPackageState){
        // The same switch that makes getRedPackageState report 1 bypasses the state here and
        // returns one fixed tip.
        if(SwitchManager.isDisable("ecg_opt_red_envelope_status")) {
            return LanguageManager.getLangKey("101135");
        }
        // States 0, 1 and 2 each have their own tip, states 4 through 8 share one tip, and 3 or
        // any other value gets the default tip.
        switch (redPackageState){
            case 0:
                return LanguageManager.getLangKey("650485");
            case 1:
                return LanguageManager.getLangKey("104974");
            case 2:
                return LanguageManager.getLangKey("650486");
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return LanguageManager.getLangKey("180013");
            default:
                return LanguageManager.getLangKey("650484");
        }
    }

    /**
     * Resolves the name first in the app's own package. If the id there is 0, it tries the active
     * skin package. It returns null when the name is empty, when neither package has the name, or
     * when a lookup throws.
     */
    private static Drawable getDrawable(Context context, String iconName){
        try {
            if (TextUtils.isEmpty(iconName))
                return null;
            int resId = context.getResources().getIdentifier(iconName, 
                    "drawable", context.getPackageName());
            if (resId != 0) {
                return SkinCompatResources.getDrawable(context, resId);
            }
            Resources skinResource = SkinCompatResources.getInstance().getSkinResources();
            String skinPackage = SkinCompatResources.getInstance().getSkinPkgName();
            int skinId = skinResource.getIdentifier(iconName, "drawable", skinPackage);
            if (skinId != 0) {
                return SkinCompatResources.getInstance().getSkinResources().getDrawable(skinId);
            }
        } catch (Exception e) {
            Log.e("SkinCompatResources", "getDrawable-e:" + e.getMessage());
        }
        return null;
    }

    public static void showStatusTipDialog(Context context) {
        // Always asks for the tip of state 3, which lands in the default branch of
        // getRedPackageTip unless the status switch is disabled. The dialog is given 2000 ms.
        String tip = RedPackageUIHelper.getRedPackageTip(3);
        DialogHelper.showTipDialog(context, tip, 2000L);
    }
}

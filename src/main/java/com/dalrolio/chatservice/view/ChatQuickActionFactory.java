/*
 * Builds the long-press menu of a chat message, adding items in a fixed order and tagging each
 * with an id that callers read back. Copy always comes first. The translate items and the view
 * item depend on the message alone. The sender items (mail, invite, join, shield, report) follow
 * only for another player's non-NPC message, and they depend on the current user's alliance and
 * restrict list.
 */
package com.dalrolio.chatservice.view;

import android.app.Activity;
import android.text.TextUtils;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.helper.RallyMessageHelper;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * The long-press menu of a message: what may be done with it and with its sender.
 */
public class ChatQuickActionFactory {

    /**
     * These action ids are carried by each ActionItem, and callers tell the menu items apart by
     * these values.
     */
    public static final int ID_COPY = 1;
    public static final int ID_TRANSLATE = 2;
    public static final int ID_ORIGINAL = 3;
    public static final int ID_TRANSLATE_OPTIMIZE = 4;
    public static final int ID_VIEW = 5;
    public static final int ID_SEND_MAIL = 6;
    public static final int ID_INVITE = 7;
    public static final int ID_JOIN_ALLIANCE = 8;
    public static final int ID_SHIELD = 9;
    public static final int ID_UNSHIELD = 10;
    public static final int ID_REPORT = 11;
    public static final int ID_REPORT_HEAD = 12;

    public static QuickAction createQuickAction(Activity activity, MsgItem item) {
        QuickAction quickAction = new QuickAction(activity);
        add(activity, quickAction, ID_COPY, R.string.ecg_chatui_quick_action_copy);
        // Translation items appear unless the message forbids them. A translated message offers
        // its original and a better translation; an untranslated one offers only a translation.
        if (!item.canNotShowTranslateQuickActionMenu() && !item.neednotTranslate()) {
            if (item.hasTranslated()) {
                add(activity, quickAction, ID_ORIGINAL, R.string.ecg_chatui_quick_action_original);
                add(activity, quickAction, ID_TRANSLATE_OPTIMIZE, R.string.ecg_chatui_quick_action_translate_optimize);
            } else {
                add(activity, quickAction, ID_TRANSLATE, R.string.ecg_chatui_quick_action_translate);
            }
        }
        if (canView(item)) {
            add(activity, quickAction, ID_VIEW, R.string.ecg_chatui_quick_action_view);
        }
        UserInfo sender = item.getUser();
        // Own messages, messages without sender info and NPC messages stop here, with only the
        // copy, translate and view items.
        if (item.isSelfMsg() || sender == null || sender.isNpc()) {
            return quickAction;
        }
        add(activity, quickAction, ID_SEND_MAIL, R.string.ecg_chatui_quick_action_send_mail);
        UserInfo current = UserManager.getInstance().getCurrentUser();
        // Example: a current user in an alliance sees invite for a sender with no alliance id,
        // while a user in no alliance sees join only on an alliance join message. The two can't
        // both appear, since they need opposite inAlliance values.
        boolean inAlliance = current != null && !TextUtils.isEmpty(current.allianceId);
        if (inAlliance && TextUtils.isEmpty(sender.allianceId)) {
            add(activity, quickAction, ID_INVITE, R.string.ecg_chatui_quick_action_invite);
        }
        if (!inAlliance && item.isAllianceJoinMessage()) {
            add(activity, quickAction, ID_JOIN_ALLIANCE, R.string.ecg_chatui_quick_action_join_alliance);
        }
        // Exactly one of shield and unshield is shown, chosen by whether the sender is already on
        // the restrict list checked here.
        if (UserManager.getInstance().isInRestrictList(item.uid, 1)) {
            add(activity, quickAction, ID_UNSHIELD, R.string.ecg_chatui_quick_action_unshield);
        } else {
            add(activity, quickAction, ID_SHIELD, R.string.ecg_chatui_quick_action_shield);
        }
        add(activity, quickAction, ID_REPORT, R.string.ecg_chatui_quick_action_report);
        // Reporting the avatar is offered only when the sender's head picture version is above
        // zero.
        if (sender.headPicVer > 0) {
            add(activity, quickAction, ID_REPORT_HEAD, R.string.ecg_chatui_quick_action_report_head);
        }
        return quickAction;
    }

    /**
     * Shares whose game screen the menu opens.
     */
    public static boolean canView(MsgItem item) {
        return item.isBattleReport() || item.isDetectReport() || item.isEquipMessage() || item.isAllianceTaskMessage()
                || item.isAllianceTreasureMessage() || item.isAllianceHelpMessage() || item.isLotteryMessage()
                || RallyMessageHelper.isSupportOp(item);
    }

    /**
     * Resolves the title string on the given activity and appends the item, so call order is menu
     * order.
     */
    private static void add(Activity activity, QuickAction quickAction, int id, int title) {
        quickAction.addActionItem(new ActionItem(id, activity.getString(title)));
    }
}

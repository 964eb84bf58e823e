/*
 * Created per long-pressed message with the row view and its MsgItem. onItemClick maps the chosen
 * action id to one step. That step copies the shown text, switches a text row between translation
 * and original through TextMessageHelper, or passes the sender's uid and name, or the attachment
 * and args, to a GameAction call. Unknown ids fall to default and do nothing. View actions go
 * through view(), which picks the first matching message type.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.helper.RallyMessageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.view.ChatQuickActionFactory;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;

import net.londatiga.android.QuickAction;

/**
 * Runs the entry picked in a message's long-press menu (ChatQuickActionFactory).
 */
public class MessageActionClick implements QuickAction.OnActionItemClickListener {

    private static final String TAG = "MessageActionClick";

    private final View itemView;
    private final MsgItem item;

    public MessageActionClick(View itemView, MsgItem item) {
        this.itemView = itemView;
        this.item = item;
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        SDKLog.d(TAG, "onItemClick actionId:" + actionId);
        // The name is read once for the mail, invite, join, shield and unshield actions.
        String name = item.getName();
        switch (actionId) {
            case ChatQuickActionFactory.ID_COPY:
                copy(itemView.getContext(), getShownText());
                break;
            case ChatQuickActionFactory.ID_TRANSLATE:
                // Translate and original apply only to text rows; on any other view, these entries
                // do nothing.
                if (itemView instanceof MessageTextItemView) {
                    TextMessageHelper.setTranslateText((MessageTextItemView) itemView, item);
                }
                break;
            case ChatQuickActionFactory.ID_ORIGINAL:
                if (itemView instanceof MessageTextItemView) {
                    TextMessageHelper.setOriginText((MessageTextItemView) itemView, item);
                }
                break;
            case ChatQuickActionFactory.ID_TRANSLATE_OPTIMIZE:
                GameAction.reportTranslateOptiminze(item);
                break;
            case ChatQuickActionFactory.ID_VIEW:
                view();
                break;
            case ChatQuickActionFactory.ID_SEND_MAIL:
                GameAction.sendMail(item.uid, name);
                break;
            case ChatQuickActionFactory.ID_INVITE:
                GameAction.inviteJoinAlliance(item.uid, name);
                break;
            case ChatQuickActionFactory.ID_JOIN_ALLIANCE:
                GameAction.joinAlliance(item.uid, name);
                break;
            case ChatQuickActionFactory.ID_SHIELD:
                GameAction.shieldUser(item.uid, name);
                break;
            case ChatQuickActionFactory.ID_UNSHIELD:
                GameAction.unShieldUser(item.uid, name);
                break;
            case ChatQuickActionFactory.ID_REPORT:
                UserInfo sender = item.getUser();
                // A message with no sender record is reported with an empty alliance id.
                GameAction.reportMessage(item.uid, sender == null ? "" : sender.allianceId, item);
                break;
            case ChatQuickActionFactory.ID_REPORT_HEAD:
                GameAction.reportUserPhoto(item.uid);
                break;
            default:
                break;
        }
    }

    /**
     * The translation while it shows, else the text as rendered.
     */
    private String getShownText() {
        // For example, when hasTranslated is true, the copy gets translateMsg. Otherwise it gets
        // currentText, or msg when currentText is null or empty.
        if (item.hasTranslated()) {
            return item.translateMsg;
        }
        return TextUtils.isEmpty(item.currentText) ? item.msg : item.currentText;
    }

    private static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the label "message" and replaces the clipboard's current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
    }

    private void view() {
        // The checks run in order and the first match wins. A message of none of these types does
        // nothing.
        if (item.isBattleReport()) {
            GameAction.viewBattleReport(item.actionArgs, item.attachmentId);
        } else if (item.isDetectReport()) {
            GameAction.viewDetectReport(item.actionArgs, item.attachmentId);
        } else if (item.isEquipMessage()) {
            GameAction.showEquipment(item.attachmentId);
        } else if (item.isAllianceTaskMessage()) {
            GameAction.viewAllianceTaskShare();
        } else if (item.isAllianceTreasureMessage()) {
            GameAction.viewAllianceTreasure(item.attachmentId);
        } else if (item.isAllianceHelpMessage()) {
            GameAction.showAllianceHelp(item.attachmentId);
        } else if (item.isLotteryMessage()) {
            GameAction.viewLotteryShare();
        } else if (RallyMessageHelper.isSupportOp(item)) {
            GameAction.viewRallyInfo(item.attachmentId);
        }
    }
}

/*
 * Handles a tap on a chat message row by checking the message, then choosing an action from the
 * kind of its MsgItem. Red packets go to a handler and audio is ignored. Battle reports open a
 * forum screen. Game-link kinds call GameAction when supported. Common or game-share messages open
 * the game and redraw the row. Other messages show a quick-action popup over the tapped view. The
 * popup is kept between clicks so its listener can be detached before a new one replaces it.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.handler.HandlerManager;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.ChatQuickActionFactory;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import net.londatiga.android.QuickAction;

public class MessageClick implements View.OnClickListener {
    private static final String TAG = "MessageClick";

    private IMessage message;

    private View itemView;

    private BaseViewHolder holder;

    private BaseQuickAdapter adapter;

    /**
     * Set only in the final branch of onMessageClick and replaced on each such click.
     */
    private QuickAction quickAction;

    /**
     * Adapter and helper may be null, in which case the row refresh after gotoGame is skipped.
     */
    public MessageClick(BaseQuickAdapter adapter, BaseViewHolder helper, View itemView, IMessage message) {
        super();
        this.adapter = adapter;
        this.holder = helper;
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        SDKLog.d(TAG, "onClick");
        onMessageClick(v, message);
    }

    private void onMessageClick(View view, IMessage message) {
        try {
            // A failed check throws, and the catch below only logs it, so the click has no effect.
            if (!ChatArgHelper.checkMessage(message)) {
                throw new IllegalArgumentException("UnSupport message arg!!!");
            }

            // The cast assumes the wrapper holds a MsgItem; if it does not, the resulting
            // exception is caught and logged.
            MsgItem msgItem = (MsgItem) message.getMessage();
            if (msgItem.isRedPackageMessage()) {
                HandlerManager.getInstance().getRedPackageHandler().handleOnClick(view.getContext(), msgItem);
                return;
            } else if (msgItem.isAudioMessage()) {
                return;
            } else if (msgItem.isNewBattleReport()) {
                // new battle report
                ServiceInterface.showForumActivity(2, ChatServiceController.hostActivity, msgItem.media);
            } else if (msgItem.isGoldCoinFountain()) {
                if (MsgItem.isSupportGoldCoin()) {
                    // The action string prefixes actionArgs, so actionArgs "x" becomes
                    // "showGameLink|x".
                    GameAction.onGoldCoinFountain("showGameLink|" + msgItem.actionArgs, msgItem.post);
                }
            } else if (msgItem.isSingleChatCommon()) {
                if (MsgItem.isSupportSingleChatCommon()) {
                    GameAction.onSingleChatCommon("showGameLink|" + msgItem.actionArgs, msgItem.post);
                }
            } else if (msgItem.isCommonSys()) {
                if (MsgItem.isSupportCommon()) {
                    // Common system messages reuse the gold-coin fountain action, gated by
                    // isSupportCommon instead.
                    GameAction.onGoldCoinFountain("showGameLink|" + msgItem.actionArgs, msgItem.post);
                }
            } else if (CommonMessageHelper.isCommonMessage(msgItem) || CommonMessageHelper.isGameShare(msgItem)) {
                MessageExtra.gotoGame(view.getContext(), msgItem);
                if (adapter != null && holder != null) {
                    // The row's layout position is used to redraw it after leaving for the game.
                    int pos = holder.getLayoutPosition();
                    adapter.refreshNotifyItemChanged(pos);
                }
            } else {

                Activity activity = ChatServiceController.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // No popup is shown while the soft keyboard is up.
                if (isSoftKeyBoardShow(activity)) {
                    return;
                }

                if (quickAction != null) {
                    // detach the listener from the previous popup
                    quickAction.setOnActionItemClickListener(null);
                }

                quickAction = ChatQuickActionFactory.createQuickAction(activity, msgItem);
                quickAction.setOnActionItemClickListener(new MessageActionClick(itemView, msgItem));
                quickAction.currentTextView = view;
                quickAction.show(view);
            }


        } catch (Exception e) {
            // Every exception from the dispatch above ends here and is logged, not rethrown.
            SDKLog.e(TAG, "onMessageClick", e);
        }
    }

    /**
     * Only ChatActivity and ChatMainActivity report keyboard state; any other activity counts as
     * keyboard hidden.
     */
    private boolean isSoftKeyBoardShow(Activity activity) {
        if (activity instanceof ChatActivity) {
            return ((ChatActivity) activity).isSoftKeyBoardShow();
        } else if (activity instanceof ChatMainActivity) {
            return ((ChatMainActivity) activity).isSoftKeyBoardShow();
        }
        return false;
    }

}

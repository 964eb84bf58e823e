/*
 * Fills a system-tip row's TextView from its MsgItem and decides when chat rows need a time
 * separator. setTip validates its arguments through ChatArgHelper. It then shows parsed dialog
 * text when the message calls for it. Otherwise it shows the translation or the original text,
 * then queues the message for translation through one of two paths chosen by a switch.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TranslateManager;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TipMessageItem;

public class TipMessageHelper {

    private static final String TAG = "TipMessageHelper";

    /**
     * 设置提示内容
     * 1.需要解析弹框文案时，显示解析出的文案。
     * 2.否则显示译文或原文，并根据URL翻译开关使用{@link TranslateHelper}或{@link TranslateManager}进行翻译。
     * */
    public static void setTip(TextView textView, TipMessageItem tipMessageItem) {
        try {
            if(!check(textView, tipMessageItem)) {
                // The exception is caught at the bottom of this method and only logged, so bad
                // arguments leave the TextView unchanged.
                throw new IllegalArgumentException("Tip arg err!");
            }
            MsgItem msgItem = (MsgItem) tipMessageItem.getMessage().getMessage();
            if (msgItem.isNeedParseDialog()) {
                String dialogMsg = msgItem.parseExtraDialogMsg();
                if (!TextUtils.isEmpty(dialogMsg)) {
                    textView.setText(dialogMsg);
                }
                // Returns before any translation is queued. An empty parsed text leaves whatever
                // the view already showed.
                return;
            }
            // The text is set before translation is requested, so the view shows the current text
            // until something updates it again.
            if (msgItem.canShowTranslateMsg()) {
                textView.setText(msgItem.translateMsg);
            } else {
                textView.setText(msgItem.msg);
            }
            //检查是否需要翻译
            if (SwitchManager.isEnable("ecg_chat_translate_url_update_android")) {
                TranslateHelper.translate(msgItem, null);
            } else {
                TranslateManager.getInstance().enterTranlateQueue(msgItem);
            }
        }catch (Exception e) {
            Log.e(TAG, "setTip", e);
        }
    }

    public static boolean isShowTimeTip(IMessage current, IMessage last) {
        // A missing message on either side always shows the separator, which covers the first row
        // of a list.
        if(current == null || last == null ) return true;
        // Strictly greater than 5 * 60, so a gap of exactly 300 in getTime units shows no
        // separator and a gap of 301 shows one.
        if (current.getTime() - last.getTime() > 5 * 60) {
            return true;
        }

        return false;
    }

    private static boolean check(TextView textView, TipMessageItem tipMessageItem){
        if(textView == null || tipMessageItem == null) return false;
        if(!ChatArgHelper.checkMessage(tipMessageItem.getMessage())) return false;
        return true;
    }

}

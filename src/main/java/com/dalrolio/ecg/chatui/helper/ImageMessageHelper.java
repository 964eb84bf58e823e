/*
 * Fills a chat ImageView from an emoji or sticker message. setImageMessage first checks the
 * message with checkMessage and unwraps the MsgItem behind the IMessageView. It then either treats
 * msg as a "category|id[|gif]" emoji sized to a fixed 60dp square, or looks msg up as a predefined
 * emoji whose optional scale multiplies that square. Both sizes shrink on dense screens through
 * getScreenCorrectionFactor, and the view is tagged with the item under R.id.msg_tag.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.EmojSubscribeManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.StickManager;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.chatservice.util.ScaleUtil;
import com.dalrolio.chatservice.view.emoj.EmojIcon;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import org.apache.commons.lang3.StringUtils;

public class ImageMessageHelper {

    /**
     * A null view is ignored, and an invalid message clears the drawable and returns before the
     * tag is set. Example: if dip2px gives 180 px for 60dp, scaleRatio is 1 and densityDpi is 480,
     * each side is 180 × 1 × 0.8 = 144 px.
     */
    public static void setImageMessage(ImageView iv, IMessageView imv) {
        if (iv == null) {
            return;
        }
        if (imv == null || !checkMessage(imv.getMessage())) {
            iv.setImageDrawable(null);
            return;
        }
        MsgItem item = ((MsgItem) imv.getMessage().getMessage());
        if (item.isNewEmojMsg()) {
            int h = (int) ((double) ScaleUtil.dip2px(ChatManager.getContext(), 60.0F) * ConfigManager.scaleRatio * getScreenCorrectionFactor());
            int w = (int) ((double) ScaleUtil.dip2px(ChatManager.getContext(), 60.0F) * ConfigManager.scaleRatio * getScreenCorrectionFactor());
            MarginLayoutParams params = (MarginLayoutParams) iv.getLayoutParams();
            params.width = w;
            params.height = h;
            iv.setLayoutParams(params);
            // "7|12|0" loads a static image, while "7|12" or "7|12|1" loads an animated one; any
            // other third value keeps the GIF default. Fewer than two segments sets no image at
            // all.
            String[] emojInfo = item.msg.split("\\|");
            if (emojInfo.length >= 2) {
                String category = emojInfo[0];
                String id = emojInfo[1];
                boolean loadGif = true;
                if (emojInfo.length == 3) {
                    if (emojInfo[2].equals("0")) {
                        loadGif = false;
                    } else if (emojInfo[2].equals("1")) {
                        loadGif = true;
                    }
                }
                if (StringUtils.isNotEmpty(category) && StringUtils.isNotEmpty(id)) {
                    // Categories 100 and 101 draw the subscription icon's big resource and ignore
                    // the GIF flag. Other categories pass 0 and let ImageUtil resolve the image
                    // from the category and id.
                    if (category.equals("100") || category.equals("101")) {
                        EmojIcon icon = EmojSubscribeManager.getInstance().getEmojIcon(category, id);
                        ImageUtil.setEmojImage(getContext(), icon.getBigIcon(), category, id, iv, false);
                    } else {
                        ImageUtil.setEmojImage(getContext(), 0, category, id, iv, loadGif);
                    }
                }
            }
        } else {
            double scaleEmoji = StickManager.getPredefinedEmojScale(item.msg);

            // A non-positive scale leaves the layout params as they already are.
            if (scaleEmoji > 0) {
                int h = (int) ((double) ScaleUtil.dip2px(ChatManager.getContext(), 60.0F) * ConfigManager.scaleRatio * getScreenCorrectionFactor() * scaleEmoji);
                int w = (int) ((double) ScaleUtil.dip2px(ChatManager.getContext(), 60.0F) * ConfigManager.scaleRatio * getScreenCorrectionFactor() * scaleEmoji);
                MarginLayoutParams params = (MarginLayoutParams) iv.getLayoutParams();
                params.width = w;
                params.height = h;
                iv.setLayoutParams(params);
            }
            try {
                String resName = StickManager.getPredefinedEmoj(item.msg);
                if (StringUtils.isNotEmpty(resName)) {
                    iv.setImageDrawable(ImageUtil.getDrawableByResName(getContext(), resName));
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        iv.setTag(R.id.msg_tag, item);
    }

    /**
     * 长宽校正值
     */
    private static double getScreenCorrectionFactor() {
        DisplayMetrics dm = ChatManager.getContext().getResources().getDisplayMetrics();
        if (dm.densityDpi >= 480) {//高分辨率下按固定比例缩小
            return 0.8;
        } else {
            return 1;
        }
    }

    private static Context getContext() {
        return ChatManager.getContext();
    }

    /**
     * The instanceof test is what lets setImageMessage cast the inner message to MsgItem.
     */
    private static boolean checkMessage(IMessage message) {
        return (!(message == null || message.getMessage() == null)) && message.getMessage() instanceof MsgItem;
    }
}

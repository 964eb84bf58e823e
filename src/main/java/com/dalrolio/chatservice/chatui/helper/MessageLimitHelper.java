/*
 * Keeps static, caller-set limits on message length and send interval per channel type, and shows
 * modal tips when they are hit. isLimit checks text length against either one global limit or a
 * per-channel limit, depending on the "ecg_chat_new_base_config" switch. getLimitInterval reads
 * the interval map. The two show methods open a dialog only when given a live Activity.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public class MessageLimitHelper {
    /**
     * Starts at -1, so until setLimit stores a positive value the global check in isLimit(String)
     * never reports a limit.
     */
    private static int sLimit = -1;
    private static Map<String, Integer> sLimitMap = new HashMap<>();
    private static Map<String, Integer> sendMessageIntervalLimitConfigMap = new HashMap<>();

    public static void setLimit(int limit) {
        sLimit = limit;
    }

    public static void setLimitMap(String channelType, Integer limit) {
        sLimitMap.put(channelType, limit);
    }

    public static void setSendTimeIntervalLimit(String channelType, Integer limit) {
        sendMessageIntervalLimitConfigMap.put(channelType, limit);
    }



    /**
     * 字数是否超过限制
     */
    public static boolean isLimit(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            // Length is counted after trimming, so "  abc  " counts as 3; with sLimit 5, six
            // non-blank characters are over the limit.
            return sLimit > 0 && text.trim().length() > sLimit;
        }
    }

    /**
     * 字数是否超过限制
     */
    public static boolean isLimit(String text, String channelType) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            if (!SwitchManager.isEnable("ecg_chat_new_base_config")) {
                return isLimit(text);
            }
        }
        int limit;
        // A missing or zero entry means a default of 200: a trimmed text of 201 characters is
        // over, one of 200 is not. A negative stored limit makes the final check always false, so
        // nothing is limited.
        if (sLimitMap.get(channelType) == null || sLimitMap.get(channelType) == 0) {
            limit = 200;
        } else {
            limit = sLimitMap.get(channelType);
        }
        return limit > 0 && text.trim().length() > limit;
    }

    /**
     * Returns 0 both when nothing has been configured and when this channel has no entry, so
     * callers cannot tell a missing setting from a stored 0.
     */
    public static int getLimitInterval(String channelType) {
        if (sendMessageIntervalLimitConfigMap.isEmpty()) {
            return 0;
        }
        if (sendMessageIntervalLimitConfigMap.containsKey(channelType) && sendMessageIntervalLimitConfigMap.get(channelType) != null) {
            return sendMessageIntervalLimitConfigMap.get(channelType);
        } else {
            return 0;
        }
    }

    public static void showIntervalLimitTip(Context ctx, String interval) {
        if (!checkActivity(ctx)) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(ctx);
        dialog.setCancelable(false);
        dialog.show();
        // The interval string is passed as an argument into the localized message text.
        dialog.setTitle(null, LanguageManager.getLangByKey("360820", interval));
        dialog.setLeftButton(false);
        dialog.setRightButton(LanguageManager.getLangByKey("confirm"), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public static void showLimitTip(Context ctx) {
        if (!checkActivity(ctx)) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(ctx);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setTitle(null, LanguageManager.getLangByKey("560000"));
        dialog.setLeftButton(false);
        dialog.setRightButton(LanguageManager.getLangByKey("confirm"), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Only an Activity that is still alive may host the dialog; any other Context, including an
     * application context, gives false. Activity.isDestroyed exists only from API 17, so older
     * versions fall back to isFinishing.
     */
    private static boolean checkActivity(Context ctx) {
        if (ctx != null && ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (activity != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return !activity.isFinishing();
                } else {
                    return !activity.isDestroyed();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

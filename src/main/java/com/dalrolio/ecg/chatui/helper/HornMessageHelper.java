/*
 * checkHorn decides whether a horn message may go and reports the outcome through
 * Listener.onResult(result, useCorn). The outcome comes either at once or from a dialog button. It
 * reads the ban time, the horn-or-gold cost and the gold balance from GameAction. The first-use
 * flags are static in ConfigManager and are cleared only when the confirm button is pressed.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.ecg.chatui.dialog.HornMessageDialog;

/**
 * Whether a horn message may go: not while the game bans the user's horn; a horn item, else the
 * gold the game asks for it; the first use of each is confirmed in a dialog.
 */
public class HornMessageHelper {

    private static final String TAG = "HornMessageHelper";

    public interface Listener {
        void onResult(boolean result, boolean useCorn);
    }

    public static void checkHorn(Activity activity, final Listener listener) {
        try {
            int banTime = GameAction.getHornBanedTime();
            // Any positive ban time blocks sending, and the tip shows that time formatted by
            // TimeManager.
            if (banTime > 0) {
                showTip(activity, LanguageManager.getLangByKey("132372", TimeManager.getBannerTime(banTime)));
                listener.onResult(false, false);
                return;
            }
            // 0: the user holds a horn; else the gold one costs.
            final int gold = GameAction.isHornEnough();
            // For example, 0 means a horn item is available, so useCorn is false; 50 means the
            // message costs 50 gold, so useCorn is true.
            final boolean useCorn = gold > 0;
            if (useCorn && !GameAction.isCornEnough(gold)) {
                showTip(activity, LanguageManager.getLangByKey("104912"));
                listener.onResult(false, true);
                return;
            }
            // The flag checked matches the payment kind, so horn use and gold use are each
            // confirmed separately.
            boolean first = useCorn ? ConfigManager.isFirstUserCornForHorn : ConfigManager.isFirstUserHorn;
            if (!first) {
                listener.onResult(true, useCorn);
                return;
            }
            String title = LanguageManager.getLangByKey(useCorn ? "104371" : "104370", gold);
            new HornMessageDialog(activity).showHornMessageDialog(title, true, useCorn, gold, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (useCorn) {
                        ConfigManager.isFirstUserCornForHorn = false;
                    } else {
                        ConfigManager.isFirstUserHorn = false;
                    }
                    listener.onResult(true, useCorn);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling reports false but leaves the first-use flag set, so the dialog
                    // appears again next time.
                    listener.onResult(false, useCorn);
                }
            });
        } catch (Exception e) {
            // Any exception in the checks becomes a refusal, so the listener still receives an
            // answer.
            SDKLog.e(TAG, "checkHorn err:", e);
            listener.onResult(false, false);
        }
    }

    private static void showTip(Activity activity, String tip) {
        // The toast is shown only on a live activity; with a null or finishing activity, the tip
        // is dropped.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Decides whether chat messages are hidden by a language white list and a set of channel types,
 * builds a matching SQL filter clause, and shows a confirm-only notice dialog at a configured
 * frequency. initMaskWord fills two static concurrent maps, which isMaskWord, isFilterChannelType
 * and getLanguageFilterSql then read. While its remote switch is off, each filter returns false or
 * an empty string. Dialog state lives in shared statics: setDialogConfig sets the frequency and
 * tip key, enterChatForGame arms the per-chat flag, showDialog checks the frequency, and
 * onDialogShow records the display in flags and SharedPreferences.
 */
package com.dalrolio.chatservice.maskword;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.time.TimeHelper;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Language white list filter.
 * */
public class MaskWordManager {
    private static final String TAG = "MaskWordManager";
    private static final int EVERY_DAY = 1;
    private static final int EVERY_IN_CHAT = 2;
    private static final int EVERY_IN_GAME = -1;
    private static final String MASK_WORD_FILE = "mask_word_file";
    private static final String PREVIOUS_SHOW_TIME = "previous_show_time";
    private static final int NOT_TIP = 100;//Means show nothing.
    /**
     * Keys are the white-listed original languages; the values are never read in this class.
     */
    private static final Map<String, String> sMaskWordLanguages = new ConcurrentHashMap<>();
    /**
     * Only the keys are consulted, as the set of channel types that language masking applies to.
     */
    private static final Map<Integer, Integer> sMaskWordChannelTypes = new ConcurrentHashMap<>();
    /**
     * Any value other than EVERY_DAY, EVERY_IN_CHAT or NOT_TIP falls through to the once-per-game
     * rule in isDialogShowEnable.
     */
    private static int sFrequency = EVERY_IN_GAME;
    private static String sEnterChatViewTip;
    private static boolean sDialogShowInGame;
    private static boolean sDialogShowInChat;

    /**
     * Replaces both tables rather than merging, so entries from an earlier call never survive;
     * between clear and putAll a concurrent reader sees an empty map.
     */
    public static void initMaskWord(Map<String, String> mapLanguages, Map<Integer, Integer> mapChannelType) {
        sMaskWordLanguages.clear();
        sMaskWordLanguages.putAll(mapLanguages);

        sMaskWordChannelTypes.clear();
        sMaskWordChannelTypes.putAll(mapChannelType);
    }

    /**
     * True means the message should be masked: it is not the user's own, it is normal or a horn
     * message, its channel type is in the table, and its language is outside the white list.
     */
    public static boolean isMaskWord(MsgItem item) {
        if (!isEnable() || item == null || item.isSelfMsg()) {
            return false;
        }
        if (item.post != MsgItem.POST_NORMAL && !item.isHornMessage()) {//posted but not a horn message.
            return false;
        }
        if (!isChannelFile(item)) {
            return false;
        }
        return isMaskWord(item.originalLang);
    }

    /**
     * For example, with white list {"en"}, "en" gives false, while "fr" and an empty or null
     * language both give true.
     */
    public static boolean isMaskWord(String originalLanguage) {
        if (!isEnable()) {
            return false;
        }
        if (TextUtils.isEmpty(originalLanguage)) {
            return true;
        }
        if (sMaskWordLanguages.containsKey(originalLanguage)) {
            return false;
        }
        return true;
    }

    private static boolean isChannelFile(MsgItem item) {
        if (item == null) {
            return false;
        }
        // A negative channelType on the item counts as unset, so the type is taken from its
        // chatChannel; if both are missing, the message is never masked.
        int type = item.channelType;
        if (type < 0) {
            type = item.chatChannel == null ? -1 : item.chatChannel.channelType;
        }
        if (type < 0) {
            return false;
        }
        return sMaskWordChannelTypes.containsKey(type);
    }

    /**
     * Whether the white list covers the channel type, as isMaskWord does for arriving messages.
     */
    public static boolean isFilterChannelType(int channelType) {
        return sMaskWordChannelTypes.containsKey(channelType);
    }

    /**
     * Only horn or non-post messages of channel types 0, 7 and 11 are filtered.
     * */
    public static boolean isCountryFilter(MsgItem item) {
        // With the switch off, or for the user's own messages, country filtering never applies.
        if (!isCountryFileEnable() || item == null || item.isSelfMsg()) {
            return false;
        }
        if (item.channelType != 0
                && item.channelType != 7
                && item.channelType != 11) {
            return false;
        }
        return item.isHornMessage() || (item.post == MsgItem.POST_NORMAL);
    }

    /**
     * WHERE is prepended only for a non-empty clause, so with the switch off, callers can append
     * the result to a query unchanged.
     */
    public static String getLanguageFilterWhereSql() {
        String languageFilterSql = MaskWordManager.getLanguageFilterSql();
        if (TextUtils.isEmpty(languageFilterSql)) {
            return "";
        }
        return " WHERE "+ languageFilterSql;
    }

    public static String getLanguageFilterSql() {
        if (!isEnable()) {
            return "";
        }
        // Empty keys are dropped so that an all-empty white list takes the non-empty-language
        // branch below.
        Set<String> languages = sMaskWordLanguages.keySet();
        List<String> list = new ArrayList<>(languages.size());
        for (String lan : languages) {
            if (!TextUtils.isEmpty(lan)) {
                list.add(lan);
            }
        }
        StringBuffer sb = new StringBuffer();
        // Rows whose Type is not 0 always pass; only Type 0 rows are restricted by language. There
        // are no surrounding parentheses, so a caller adding AND conditions must wrap the clause.
        sb.append("Type")
                .append(" != 0 ")
                .append(" OR ");
        if (list.isEmpty()) {
            // With no usable languages, a Type 0 row passes whenever its language is non-empty.
            sb.append("OriginalLanguage")
                    .append(" != ")
                    .append("''")
                    .append(" ");
        } else {
            // For white list {"en","de"} this yields "Type != 0  OR OriginalLanguage = 'en' OR
            // OriginalLanguage = 'de'", in the map's iteration order.
            for (int i = 0; i < list.size(); i++) {
                /*Escape quotes inside the SQL literal.*/
                sb.append("OriginalLanguage")
                        .append(" = ")
                        .append("'").append(list.get(i).replace("'", "''")).append("'");
                if (i != list.size() - 1) {
                    sb.append(" ").append("OR").append(" ");
                }
            }
        }

        return sb.toString();
    }

    private static boolean isEnable() {
        return SwitchManager.isEnable("ecg_chat_language_white_list");
    }

    private static boolean isCountryFileEnable() {
        return SwitchManager.isEnable("ecg_chat_country_hide_other_send");
    }

    public static boolean isShowGroupEnable() {
        return SwitchManager.isEnable("ecg_chat_show_normal_group");
    }

    /**
     * With the switch on, every channel is shown; otherwise only a null channel or channel type 3
     * is hidden.
     */
    public static boolean isShowGroupEnable(ChatChannel channel) {
        boolean enable = isShowGroupEnable();
        if (enable) {
            return true;
        }
        return !(channel == null || channel.channelType == 3);
    }

    /**
     * Frequency 1 means once per day, 2 once per chat entry, 100 never, and anything else once per
     * game session; this must be set before showDialog to take effect.
     */
    public static void setDialogConfig(String enterChatViewTip, int frequency) {
        SDKLog.d(TAG, "setDialogConfig enterChatViewTip:" + (enterChatViewTip == null ? "" : enterChatViewTip)
                + ", frequency:" + frequency);
        sEnterChatViewTip = enterChatViewTip;
        sFrequency = frequency;
    }

    /**
     * Arms the per-chat mode; onDialogShow clears the flag again, so each further display needs
     * another call.
     */
    public static void enterChatForGame() {
        sDialogShowInChat = true;
    }

    public static void showDialog(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (!isDialogShowEnable(activity)) {
                SDKLog.d(TAG, "Dialog is disable.");
                return;
            }
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setCancelable(false);
            dialog.show();
            /*tip*/
            String tip = LanguageManager.getLangByKey(TextUtils.isEmpty(sEnterChatViewTip)
                    ? "9711402" : sEnterChatViewTip);
            /*Use the built-in tip while the language text is still loading.*/
            dialog.setTitle(null, tip.equals("加载中...") ? "请您不要在游戏内聊天时出现恶意辱骂他人；宣扬淫秽、低俗、赌博、暴力或教唆犯罪；危害国家统一、煽动民族仇恨、民族歧视；危害国家安全或其他领主等不文明行为。" : tip);
            /*No close button.*/
            dialog.setLeftButton(false);
            dialog.setRightButton(LanguageManager.getLangByKey("confirm"), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKLog.d(TAG, "right click");
                }
            });
            // State is recorded only after the dialog is fully set up, so an exception above
            // leaves the flags untouched and the dialog may show again.
            onDialogShow(activity);
        } catch (Exception e) {
            SDKLog.e(TAG, "showDialog err:", e);
        } catch (Throwable e) {
            SDKLog.e(TAG, "showDialog throwable");
        }
    }

    /**
     * Shows the same dialog with a caller-given language key but skips the frequency check. It
     * still calls onDialogShow, so it counts against the in-game and per-chat modes.
     */
    public static void showDialogLimitTip(Activity activity,String viewTipDialog) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setTitle(null, LanguageManager.getLangByKey(viewTipDialog));
            /*No close button.*/
            dialog.setLeftButton(false);
            dialog.setRightButton(LanguageManager.getLangByKey("confirm"), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKLog.d(TAG, "right click");
                }
            });
            onDialogShow(activity);
        } catch (Exception e) {
            SDKLog.e(TAG, "showDialog err:", e);
        } catch (Throwable e) {
            SDKLog.e(TAG, "showDialog throwable");
        }

    }

    private static boolean isDialogShowEnable(Context context) {
        if (sFrequency == EVERY_DAY) {
            return isShowDialogEveryDay(context);
        } else if (sFrequency == EVERY_IN_CHAT) {
            return isShowDialogInChat();
        } else if (sFrequency == NOT_TIP) {
            return false;
        } else {
            return isShowDialogInGame();
        }
    }

    /**
     * Marks the dialog as shown for this game session and disarms the per-chat flag before
     * persisting the time.
     */
    private static void onDialogShow(Activity activity) {
        sDialogShowInGame = true;
        sDialogShowInChat = false;
        saveDialogShowTime(activity);
    }

    private static boolean isShowDialogInGame() {
        return !sDialogShowInGame;
    }

    private static boolean isShowDialogInChat() {
        return sDialogShowInChat;
    }

    /**
     * Times are stored in seconds and scaled to milliseconds for the comparison. A stored -1, from
     * never showing or from a non-daily mode, becomes -1000 ms, which is never today, so the
     * dialog shows.
     */
    private static boolean isShowDialogEveryDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences(MASK_WORD_FILE, Context.MODE_PRIVATE);
        long shown = sp.getLong(PREVIOUS_SHOW_TIME, -1);
        long current = TimeManager.getInstance().getCurrentTime();

        if (TimeHelper.isSameDay(shown * 1000, current * 1000)) {
            return false;
        } else {
            return true;
        }
    }

    private static void saveDialogShowTime(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(MASK_WORD_FILE, Context.MODE_PRIVATE);
        /*Default.*/
        long time = -1;

        // Only daily mode stores the real time; other modes overwrite it with -1, so switching to
        // daily later shows the dialog at once.
        if (sFrequency == EVERY_DAY) {
            time = TimeManager.getInstance().getCurrentTime();
        }
        sp.edit().putLong(PREVIOUS_SHOW_TIME, time).apply();
    }

    /**
     * An empty uid is rejected. The current user always gets a custom head, and other users get
     * one only when the switch is on.
     */
    public static boolean isSupportCustomHead(UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            return false;
        }

        /*If self user.*/
        String uid = UserManager.getInstance().getCurrentUserId();
        if (!TextUtils.isEmpty(uid) && uid.equals(userInfo.uid)) {
            return true;
        }

        return SwitchManager.isEnable("ecg_show_custom_head_pic");
    }
}

/*
 * Models one chat message as both a stored row and an item on screen. post selects its kind, and
 * the is... tests, the parse helpers and getMessageExtra read the matching payload from msg or
 * attachmentId. The sender's UserInfo and the parsed MessageExtra are cached on first use, and
 * invalidMessageExtra drops the extra so the next call parses it again. Send, red-package and
 * translation state are plain mutable fields. Callers and setTranslate update them, and
 * canShowTranslateMsg combines them to choose between the original and the translated text.
 */
package com.dalrolio.chatservice.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.emoj.EmojiManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * A chat message. Its kind is its post; the extras of a kind travel in attachmentId.
 */
public class MsgItem {
    private static final String TAG = "MsgItem";

    public static final int POST_NORMAL = 0;
    public static final int POST_ALLIANCE_JOIN = 2;
    public static final int POST_BATTLE_REPORT = 4;
    public static final int POST_DETECT_REPORT = 5;
    public static final int POST_HORN = 6;
    public static final int POST_EQUIP_SHARE = 7;
    public static final int POST_LOTTERY_SHARE = 10;
    public static final int POST_ALLIANCE_TASK_SHARE = 11;
    public static final int POST_RED_PACKAGE = 12;
    public static final int POST_COR_SHARE = 13;
    public static final int POST_ALLIANCE_TREASURE = 14;
    public static final int POST_ALLIANCE_HELP = 16;
    public static final int POST_SHOT = 17;
    public static final int POST_STEAL_FAILED = 18;
    public static final int POST_ALLIANCE_SKILL = 20;
    public static final int POST_ALLIANCE_OFFICER = 23;
    public static final int POST_NEW_BATTLE_REPORT = 24;
    public static final int POST_DIALOG = 26;
    public static final int POST_GOLD_COIN_FOUNTAIN = 27;
    public static final int POST_SINGLE_CHAT_COMMON = 28;
    public static final int POST_BATTLE_OFFICIAL = 29;
    public static final int POST_COMMON = 39;
    public static final int POST_COMMON_SYS = 40;
    public static final int POST_GAME_SHARE = 42;
    public static final int POST_GAME_SHARE_WAIT = 44;
    public static final int POST_LORD_SHOWDOWN = 45;
    public static final int POST_MEMBER_ATTRIBUTE = 46;
    public static final int POST_TIP = 100;
    public static final int POST_NEW_EMOJ = 303;
    public static final int POST_AUDIO = 501;
    public static final int POST_ALLIANCE_ALL = 999999;
    /**
     * Posts above this came after this client version.
     */
    private static final int POST_MAX_KNOWN = POST_AUDIO;

    /**
     * sendState
     */
    public static final int SENDING = 0;
    public static final int SEND_FAILED = 1;
    public static final int SEND_SUCCESS = 2;
    /**
     * messageState of a red package: 1 not yet opened, 3 expired (see RedPackageDialog for 2..8).
     */
    public static final int RED_PACKAGE_UNHANDLE = 1;
    public static final int RED_PACKAGE_EXPIRED = 3;

    public static final String OFFICER_KING = "king";

    public int sequenceId;
    /**
     * Random for each object: the no-argument constructor sets it, and the full constructor chains
     * to that one.
     */
    public String localUuid;
    public String uid;
    public int channelType = -1;
    public int post;
    public String msg;
    public String translateMsg;
    public String originalLang;
    public String translatedLang;
    /**
     * Both times are in seconds: ChatChannel multiplies them by 1000 for display, and the
     * red-package check compares them with hours times 3600. Display uses sendLocalTime when
     * createTime is not positive.
     */
    public int createTime;
    public int sendLocalTime;
    /**
     * Starts as success, so an object made with the no-argument constructor counts as sent.
     */
    public int sendState = SEND_SUCCESS;
    public int messageState;
    public String sendErrorCode = "";
    public long sendErrorBanTime;
    /**
     * Holds the payload of each kind: JSON for dialogs and extras, or a "|"-separated string for
     * treasure shares. When it is empty, getMessageExtra has nothing to parse.
     */
    public String attachmentId;
    public String media;
    public String mediaUrl;
    public String mediaMd5;
    public int mediaDuration;
    public String localFilePath;
    public boolean isClicked;
    public boolean isNewMsg;
    public List<InputAtContent> inputAtList;
    public ChatChannel chatChannel;

    /**
     * hasTranslated and isTranslatedByForce each let canShowTranslateMsg show the translation with
     * auto-translate off, while isOriginalLangByForce overrides both in favour of the original.
     */
    public boolean hasTranslated;
    public boolean hasTranslatedByForce;
    public boolean isTranslatedByForce;
    public boolean isOriginalLangByForce;
    public boolean isTranslating;
    public String currentText;
    public String actionArgs;
    /**
     * parseExtraDialogMsg fills this from the attachment's colorFragments and leaves it unchanged
     * when that array is absent.
     */
    public List<ColorFragment> descriptionColorFragmentList;

    /**
     * Only the full constructor sets this, so the no-argument constructor leaves it false.
     */
    private boolean isSelfMsg;
    /**
     * Caches filled on first use by getUser and getMessageExtra.
     */
    private UserInfo user;
    private MessageExtra messageExtra;

    public MsgItem() {
        localUuid = UUID.randomUUID().toString();
    }

    public MsgItem(String uid, boolean isNewMsg, boolean isSelfMsg, int channelType, int post, String msg, int sendLocalTime) {
        this();
        this.uid = uid;
        this.isNewMsg = isNewMsg;
        this.isSelfMsg = isSelfMsg;
        this.channelType = channelType;
        this.post = post;
        this.msg = msg;
        this.sendLocalTime = sendLocalTime;
        // Only the current user's own messages start in SENDING; all others keep the SEND_SUCCESS
        // default.
        if (isSelfMsg) {
            sendState = SENDING;
        }
    }

    /**
     * Makes an own, new POST_AUDIO message stamped with TimeManager's current time, so it starts
     * in SENDING. The path, md5 and duration describe the recorded file.
     */
    public static MsgItem createVoiceItem(int channelType, String uid, String msg, String localPath, String md5, int duration) {
        MsgItem item = new MsgItem(uid, true, true, channelType, POST_AUDIO, msg, TimeManager.getInstance().getCurrentTime());
        item.localFilePath = localPath;
        item.mediaMd5 = md5;
        item.mediaDuration = duration;
        return item;
    }

    public boolean isSelfMsg() {
        return isSelfMsg;
    }

    // ---- kinds -------------------------------------------------------------------------------

    public boolean isHornMessage() {
        return post == POST_HORN;
    }

    public boolean isRedPackageMessage() {
        return post == POST_RED_PACKAGE;
    }

    public boolean isAudioMessage() {
        return post == POST_AUDIO;
    }

    public boolean isVoiceMessage() {
        return isAudioMessage();
    }

    public boolean isNewEmojMsg() {
        return post == POST_NEW_EMOJ;
    }

    public boolean isTipMsg() {
        return post == POST_TIP;
    }

    public boolean isAllianceAll() {
        return post == POST_ALLIANCE_ALL;
    }

    public boolean isEquipMessage() {
        return post == POST_EQUIP_SHARE;
    }

    public boolean isAllianceTaskMessage() {
        return post == POST_ALLIANCE_TASK_SHARE;
    }

    public boolean isAllianceTreasureMessage() {
        return post == POST_ALLIANCE_TREASURE;
    }

    public boolean isAllianceHelpMessage() {
        return post == POST_ALLIANCE_HELP;
    }

    public boolean isAllianceJoinMessage() {
        return post == POST_ALLIANCE_JOIN;
    }

    public boolean isAllianceSkillMessage() {
        return post == POST_ALLIANCE_SKILL;
    }

    public boolean isAllianceOfficerMessage() {
        return post == POST_ALLIANCE_OFFICER;
    }

    public boolean isLotteryMessage() {
        return post == POST_LOTTERY_SHARE;
    }

    public boolean isShotMessage() {
        return post == POST_SHOT;
    }

    public boolean isCordinateShareMessage() {
        return post == POST_COR_SHARE;
    }

    public boolean isBattleReport() {
        return post == POST_BATTLE_REPORT;
    }

    public boolean isDetectReport() {
        return post == POST_DETECT_REPORT;
    }

    public boolean isNewBattleReport() {
        return post == POST_NEW_BATTLE_REPORT;
    }

    public boolean isStealFailedMessage() {
        return post == POST_STEAL_FAILED;
    }

    public boolean isNeedParseDialog() {
        return post == POST_DIALOG;
    }

    public boolean isBattleOfficialMsg() {
        return post == POST_BATTLE_OFFICIAL;
    }

    public boolean isMemberAttributeMsg() {
        return post == POST_MEMBER_ATTRIBUTE;
    }

    public boolean isLordShowdownMessage() {
        return post == POST_LORD_SHOWDOWN;
    }

    public boolean isCommonMsg() {
        return post == POST_COMMON;
    }

    public boolean isCommonSysMsg() {
        return post == POST_COMMON_SYS;
    }

    public boolean isCommonSys() {
        return isCommonSysMsg();
    }

    public boolean isGameShareMessage() {
        // The share and its waiting variant both count as a game share, so isExpire covers both.
        return post == POST_GAME_SHARE || post == POST_GAME_SHARE_WAIT;
    }

    public boolean isGameShareWaitMessage() {
        return post == POST_GAME_SHARE_WAIT;
    }

    public boolean isGoldCoinFountain() {
        return isGoldCoinFountain(post);
    }

    public static boolean isGoldCoinFountain(int post) {
        return post == POST_GOLD_COIN_FOUNTAIN;
    }

    public boolean isSingleChatCommon() {
        return isSingleChatCommon(post);
    }

    public static boolean isSingleChatCommon(int post) {
        return post == POST_SINGLE_CHAT_COMMON;
    }

    /**
     * Messages of the battle channel.
     */
    public boolean isBattleMsg() {
        // Decided by the channel type of the battle channel alone, whatever the post.
        return channelType == 7;
    }

    public boolean isKingMsg() {
        // Both this check and isSVIPMsg read the sender through getUser, so they give false when
        // UserManager returns no user for uid.
        UserInfo sender = getUser();
        return sender != null && OFFICER_KING.equals(sender.officer);
    }

    public boolean isSVIPMsg() {
        UserInfo sender = getUser();
        return sender != null && sender.isSVIP();
    }

    /**
     * Messages the game or the server writes (horns included), not what players type.
     */
    public boolean isSystemMessage() {
        // Every positive post counts except the player-content kinds listed here, and posts of 0
        // or below never count. Example: POST_HORN (6) is a system message, while POST_AUDIO (501)
        // and POST_NEW_EMOJ (303) are not.
        return post > 0 && post != POST_RED_PACKAGE && post != 15 && post != POST_COMMON
                && post != POST_NEW_EMOJ && post != POST_AUDIO && post != POST_ALLIANCE_ALL;
    }

    public boolean isVersionInvalid() {
        // Any post above POST_AUDIO is unknown to this client except POST_ALLIANCE_ALL. For
        // example, post 600 is invalid and 999999 is not.
        return post > POST_MAX_KNOWN && post != POST_ALLIANCE_ALL;
    }

    /**
     * This client shows every format it knows.
     */
    public static boolean isSupportCommonMsg() {
        // Each of these support checks returns true, so a caller that branches on support always
        // takes the supported path.
        return true;
    }

    public static boolean isSupportCommon() {
        return true;
    }

    public static boolean isSupportGameShare() {
        return true;
    }

    public static boolean isSupportLordShowndown() {
        return true;
    }

    public static boolean isSupportGoldCoin() {
        return true;
    }

    public static boolean isSupportSingleChatCommon() {
        return true;
    }

    /**
     * A common or game-share message is gone once the end time of its extra has passed.
     */
    public boolean isExpire() {
        // Only common, common-system and game-share posts can expire. Such a message expires when
        // its extra exists, supports expiry and has no duration left. A missing or unparsable
        // attachment gives a null extra and so false.
        if (!isCommonMsg() && !isCommonSysMsg() && !isGameShareMessage()) {
            return false;
        }
        MessageExtra extra = getMessageExtra();
        return extra != null && extra.isSupportExpire() && extra.getExpireDuration() <= 0;
    }

    /**
     * 0 text, 1 image (emoji), 2 tip, 3 red package, 5 audio, 6 horn text.
     */
    public int getMsgItemType(Context context) {
        // The posts tested are all distinct, so the order of the checks does not change the
        // result, and context is unused. Every other post, including dialogs and shares, falls
        // through to 0 (text).
        if (isNewEmojMsg()) {
            return 1;
        } else if (isTipMsg()) {
            return 2;
        } else if (isRedPackageMessage()) {
            return 3;
        } else if (isAudioMessage()) {
            return 5;
        } else if (isHornMessage()) {
            return 6;
        }
        return 0;
    }

    // ---- extras ------------------------------------------------------------------------------

    public MessageExtra getMessageExtra() {
        // The attachment is parsed once and the result cached. If parsing throws, the error is
        // logged and null returned, and the next call tries again because the cache is still
        // empty. Once an extra is cached, it is returned even if attachmentId changes later.
        if (messageExtra == null && !TextUtils.isEmpty(attachmentId)) {
            try {
                messageExtra = new MessageExtra(this, msg, attachmentId);
            } catch (Exception e) {
                SDKLog.e(TAG, "getMessageExtra err:", e);
            }
        }
        return messageExtra;
    }

    public void invalidMessageExtra() {
        // Call this after msg or attachmentId changes, otherwise the stale cached extra keeps
        // being returned.
        messageExtra = null;
    }

    /**
     * A dialog message's attachment: {"dialog":key,"params":[...],"actionArgs":...,
     * "colorFragments":[{"color":..,"dialogExtra":..}]}; gives the filled dialog, or "" when the
     * attachment is not such a JSON.
     */
    public String parseExtraDialogMsg() {
        try {
            JSONObject json = new JSONObject(attachmentId);
            JSONArray params = json.optJSONArray("params");
            // Each param is itself a language key and is resolved before it fills its slot.
            // Example: dialog text "{0} won" with params ["k"], where k resolves to "Rome", gives
            // "Rome won".
            Object[] args = new Object[params == null ? 0 : params.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = LanguageManager.getLangByKey(params.optString(i));
            }
            // Set before the fragments are parsed, so if that parse throws, actionArgs is already
            // replaced while the method returns "". optString gives "" for a missing key.
            actionArgs = json.optString("actionArgs");
            JSONArray fragments = json.optJSONArray("colorFragments");
            if (fragments != null) {
                descriptionColorFragmentList = JSON.parseArray(fragments.toString(), ColorFragment.class);
            }
            return LanguageManager.getLangByKey(json.optString("dialog"), args);
        } catch (Exception e) {
            SDKLog.e(TAG, "parseExtraDialogMsg err:", e);
        }
        return "";
    }

    /**
     * A screenshot share carries its text as a dialog attachment.
     */
    public String parseShotMsg() {
        return parseExtraDialogMsg();
    }

    /**
     * msg "category|id[|gif]" names the emoji.
     */
    public String parseNewEmojName() {
        // Example: "100|5|gif" gives "[5]", and a msg without "|" gives "[]".
        String[] info = msg == null ? new String[0] : msg.split("\\|");
        return "[" + (info.length >= 2 ? info[1] : "") + "]";
    }

    /**
     * attachmentId "color|nameKey|..." of a treasure share; "" past its end.
     */
    public String getAllianceTreasureInfo(int index) {
        if (TextUtils.isEmpty(attachmentId)) {
            return "";
        }
        // Example: "3|item.key" gives "item.key" at index 1, and "" at index 2 or -1. String.split
        // drops trailing empty fields, so "3|" yields one field.
        String[] info = attachmentId.split("\\|");
        return index >= 0 && index < info.length ? info[index] : "";
    }

    // ---- sender ------------------------------------------------------------------------------

    public UserInfo getUser() {
        // Only a non-null lookup is cached, so a missing user is looked up again on the next call.
        // After that, only initUserForSendedMsg replaces the cached object.
        if (user == null) {
            user = UserManager.getInstance().getUser(uid);
        }
        return user;
    }

    /**
     * A message being sent shows the current user as it is now.
     */
    public void initUserForSendedMsg() {
        // Replaces the cache with the current user, whatever uid holds.
        user = UserManager.getInstance().getCurrentUser();
    }

    public String getName() {
        // Asks UserManager by uid on every call and bypasses the cached user.
        return UserManager.getInstance().getNameStr(uid);
    }

    public String getHeadPic() {
        UserInfo sender = getUser();
        return sender == null ? "" : sender.headPic;
    }

    public int getGmod() {
        UserInfo sender = getUser();
        return sender == null ? 0 : sender.mGmod;
    }

    public String getBannerIcon() {
        UserInfo sender = getUser();
        // An empty flag becomes null, so callers test only one case.
        return sender == null || TextUtils.isEmpty(sender.flagCountry) ? null : sender.flagCountry;
    }

    public int getCustomChatBgId() {
        UserInfo sender = getUser();
        return sender == null ? 0 : sender.chatBgId;
    }

    /**
     * "" without a chosen bubble.
     */
    public String getCustomChatBgNormalName() {
        int id = getCustomChatBgId();
        // Example: id 12 gives "chat_bg_12_normal". Id 0, or no sender (which gives 0), gives "".
        return id > 0 ? "chat_bg_" + id + "_normal" : "";
    }

    public String getCustomChatBgPressedName() {
        int id = getCustomChatBgId();
        return id > 0 ? "chat_bg_" + id + "_pressed" : "";
    }

    public int getCustomChatBgTextColor() {
        UserInfo sender = getUser();
        // A missing sender gives -1, which isChatBgTextColorValid reads as no colour chosen.
        return sender == null ? -1 : sender.chatBgTextColor;
    }

    /**
     * -1 and -2 mean "no colour chosen".
     */
    public boolean isChatBgTextColorValid() {
        int color = getCustomChatBgTextColor();
        return color != -1 && color != -2;
    }

    // ---- red package -------------------------------------------------------------------------

    /**
     * An unopened red package older than the configured hours has expired.
     */
    public void handleRedPackageFinishState() {
        // Only an unopened red package with a positive createTime is checked, and the new state is
        // only set in memory here.
        if (!isRedPackageMessage() || messageState != RED_PACKAGE_UNHANDLE || createTime <= 0) {
            return;
        }
        // The hours are converted to seconds in long arithmetic. Example: 24 hours is 86400
        // seconds, so a package created at 1000 expires once the current time reaches 87400.
        long expireSeconds = RedPackageManager.getInstance().getExpireTime() * 3600L;
        if (TimeManager.getInstance().getCurrentTime() - createTime >= expireSeconds) {
            messageState = RED_PACKAGE_EXPIRED;
        }
    }

    public void maskAsClick() {
        isClicked = true;
    }

    // ---- translation -------------------------------------------------------------------------

    public String getOriginal() {
        return msg;
    }

    public boolean isTranslateMsgValid() {
        // A translation that begins like a JSON error object ({"code":{) counts as no translation.
        return !TextUtils.isEmpty(translateMsg) && !translateMsg.startsWith("{\"code\":{");
    }

    public boolean isOriginalSameAsTargetLang() {
        // Compared with the game language, ignoring case. An unknown original language never
        // matches, so it does not by itself block the translation.
        return !TextUtils.isEmpty(originalLang)
                && originalLang.equalsIgnoreCase(ConfigManager.getInstance().gameLang);
    }

    /**
     * Texts with nothing to translate: empty, digits only, emoji only.
     */
    public boolean neednotTranslate() {
        // Example: "12345" is digits only, so it is never sent for translation.
        return TextUtils.isEmpty(msg) || TextUtils.isDigitsOnly(msg) || EmojiManager.isOnlyEmojis(msg);
    }

    /**
     * Only what players type can be translated.
     */
    public boolean canNotShowTranslateQuickActionMenu() {
        // True hides the translate action. That happens for every own message, and for every post
        // other than normal, horn or alliance-all.
        return isSelfMsg || !(post == POST_NORMAL || isHornMessage() || isAllianceAll());
    }

    /**
     * The translation shows when there is one in another language and the user did not ask for the
     * original: by their choice, or by auto-translation.
     */
    public boolean canShowTranslateMsg() {
        // Own messages, invalid translations, a forced original and same-language texts rule out
        // the translation first. After that, any one of the three flags is enough. Example: with
        // auto-translate off and hasTranslated false, isTranslatedByForce true still gives true.
        if (isSelfMsg || !isTranslateMsgValid() || isOriginalLangByForce || isOriginalSameAsTargetLang()) {
            return false;
        }
        return hasTranslated || isTranslatedByForce || ConfigManager.isAutoTranslateEnable();
    }

    public boolean hasTranslated() {
        // Returns canShowTranslateMsg, not the hasTranslated field of the same name.
        return canShowTranslateMsg();
    }

    /**
     * True when the text or its languages changed.
     */
    public boolean setTranslate(String originalLang, String targetLang, String text) {
        // An empty text changes nothing, and the same text for the same target language also
        // changes nothing. An empty originalLang keeps the old one. Example: two identical calls
        // with ("en", "fr", "Bonjour") return true, then false. No display flag is set here, so
        // whether the translation shows still depends on canShowTranslateMsg.
        if (TextUtils.isEmpty(text) || (text.equals(translateMsg) && TextUtils.equals(targetLang, translatedLang))) {
            return false;
        }
        if (!TextUtils.isEmpty(originalLang)) {
            this.originalLang = originalLang;
        }
        translatedLang = targetLang;
        translateMsg = text;
        return true;
    }
}

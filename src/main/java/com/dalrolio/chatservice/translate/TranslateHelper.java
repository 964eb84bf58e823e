/*
 * Decides which chat messages may be translated, sends them to TranslateManager, and writes the
 * returned text back onto MsgItem objects. A single message goes through translate(MsgItem) to
 * wrapTranslate, then TranslateManager, then onHandlerTranslateResult, and the caller's listener
 * gets one TranslateResult. Auto translation filters messages with isAutoTranslateEnable and
 * hasTranslated, splits their texts into batches of at most the configured request size, and
 * matches each batch result back to messages by original text. Changed messages are saved in one
 * database transaction on DBManager's executor when a switch allows it; a separate translate
 * overload runs on the main looper and reports through JNI, and the rest are language and MD5
 * helpers.
 */
package com.dalrolio.chatservice.translate;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.AutoTranslateConfig;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.emoj.EmojiManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslateHelper {

    private static final String TAG = "TranslateHelper";
    /**
     * The only mutable state in the class; it is written by setInChat and read only through
     * isInChatTranslate.
     */
    private static boolean sInChat;

    public static void setInChat(boolean inChat) {
        sInChat = inChat;
    }

    public static boolean isInChatTranslate() {
        // When the switch is disabled this returns false whatever setInChat last stored.
        if (SwitchManager.isDisable("ecg_chat_auto_translate")) return false;
        return sInChat;
    }

    public static void translate(MsgItem msgItem, Translate.Listener l) {
        try {
            // A null or non-translatable message is reported to the listener as an error, so the
            // listener hears back instead of getting no call; exceptions thrown later are only
            // logged and the listener is not called.
            if (msgItem == null || !isTranslateEnable(msgItem)) {
                if (l != null) l.onTranslateError(null);
                return;
            }
            // A message without a chatChannel is sent with an empty channel ID instead of failing.
            translate(msgItem.channelType, msgItem.chatChannel != null ? msgItem.chatChannel.channelID : "", msgItem, l);
        } catch (Exception e) {
            SDKLog.e(TAG, "translate err:", e);
        }
    }

      public static void translate(int channelType, String channelID, final MsgItem msgItem, final Translate.Listener l) {
        try {
            // Null here covers both a message that may not be translated and one already
            // translated into the game language; both reach the listener as an error with a null
            // entry.
            MultiTranslateEntry entry = wrapTranslate(channelType, channelID, msgItem);
            if (entry == null) {
                if (l != null) l.onTranslateError(null);
                return;
            }
            // The listener receives null as its entry argument, and translateResult itself is null
            // when no returned item matched the message's original text.
            TranslateManager.getInstance().translate(entry, new MultiTranslate.Listener() {
                @Override
                public void onTranslateComplete(MultiTranslateEntry entry, MultiTranslateResult result) {
                    TranslateResult translateResult = onHandlerTranslateResult(msgItem, entry, result);
                    if (l != null) {
                        l.onTranslateComplete(null, translateResult);
                    }
                }

                @Override
                public void onTranslateError(MultiTranslateEntry entry) {
                    if (l != null) l.onTranslateError(null);
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "translate err:", e);
        }
    }


    /**
     * Returns a TranslateResult for the first data item with a non-empty translation whose
     * original text equals the message's original; any later items are ignored. Null is returned
     * for an empty result or when nothing matches. Because saving sits in finally, it also runs on
     * the early return inside the loop.
     */
    private static TranslateResult onHandlerTranslateResult(MsgItem msgItem, MultiTranslateEntry entry, MultiTranslateResult result) {
        List<MsgItem> update = new ArrayList<>();
        try {
            if (result == null || result.getData() == null) return null;
            Map<String, MsgItem> srcMap = new HashMap<>();
            // The map holds at most this one message; if its original text is empty the map stays
            // empty and every data item is skipped, giving null.
            String message = msgItem.getOriginal();
            if (!TextUtils.isEmpty(message)) {
                srcMap.put(message, msgItem);
            }
            for (TranslateData data : result.getData()) {
                if (TextUtils.isEmpty(data.getTranslateText())){
                    continue;
                }

                String originalText = data.getOriginalText();
                if (TextUtils.isEmpty(originalText)) {
                    continue;
                }

                MsgItem item = srcMap.get(originalText);
                if (item == null) {
                    continue;
                }

                // The boolean from setTranslate only decides whether the message is queued for
                // saving; the result below is returned either way.
                if (msgItem.setTranslate(data.getOriginalLang(), result.getTargetLang(), data.getTranslateText())) {
                    update.add(msgItem);
                }

                return new TranslateResult(data.getOriginalLang(), result.getTargetLang(), data.getTranslateText());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandlerTranslateResult err:", e);
        } finally{
            // Saving runs only while this switch reports disabled; update is filled before the
            // return in the loop, so the finally block still sees the changed message.
            if(SwitchManager.isDisable("ecg_message_update_op_disable_android")){
                updateMessageTranslate(update);
            }

        }
        return null;
    }


    /**
     * Translates only the newest historyCount eligible messages. Example: 30 eligible messages and
     * a count of 10 are sorted oldest first, then subList(20, 30) sends the 10 newest; a count of
     * 0 yields an empty sublist and nothing is sent.
     */
    public static void autoTranslateHistory(int channelType, String channelID, final MsgItem[] messages) {
        try {
            // This check also covers a missing config, but the config is fetched again below
            // because its history count is needed.
            if (!isSupportAutoTranslate(channelType)) {
                return;
            }
            AutoTranslateConfig config = ConfigManager.getInstance().getAutoTranslateConfig();
            if (config == null) {
                return;
            }
            List<MsgItem> items = wrapAutoTranslate(messages);
            if (items == null || items.isEmpty()) {
                return;
            }
            // Orders nulls first, then by createTime ascending; equal times compare as 0, and
            // Collections.sort is stable, so such messages keep their input order.
            Collections.sort(items, new Comparator<MsgItem>() {
                @Override
                public int compare(MsgItem o1, MsgItem o2) {
                    if (o1 == null) {
                        if (o2 == null) {
                            return 0;
                        }
                        return -1;
                    } else if (o2 == null) {
                        return 1;
                    } else if (o1.createTime > o2.createTime) {
                        return 1;
                    } else if (o1.createTime == o2.createTime) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            int count = config.getHistoryCount();
            if (items.size() <= count) {
                autoTranslate(channelType, channelID, items);
                return;
            }
            // subList is a view backed by items, and that view is what the batch callbacks later
            // search.
            autoTranslate(channelType, channelID, items.subList(items.size() - count, items.size()));
        } catch (Exception e) {
            SDKLog.e(TAG, "translateHistory err:", e);
        }
    }


    /**
     * Unlike autoTranslateHistory this overload neither sorts nor limits by history count; the
     * support check is done by the list overload it calls.
     */
    public static void autoTranslate(int channelType, String channelID, final MsgItem[] messages) {
        try {
            if (messages == null) return;
            autoTranslate(channelType, channelID, wrapAutoTranslate(messages));
        } catch (Exception e) {
            SDKLog.e(TAG, "translate err:", e);
        }
    }

    /**
     * Each batch is a separate request whose callback searches the whole messages list, so a text
     * from any batch finds its message; failed requests are dropped without logging.
     */
    public static void autoTranslate(int channelType, String channelID, final List<MsgItem> messages) {
        try {
            if (isSupportAutoTranslate(channelType)) {
                List<MultiTranslateEntry> entries = wrapAutoTranslate(channelType, channelID, messages);
                if (entries == null || entries.isEmpty()) {
                    return;
                }
                for (final MultiTranslateEntry entry : entries) {
                    TranslateManager.getInstance().translate(entry, new MultiTranslate.Listener() {
                        @Override
                        public void onTranslateComplete(MultiTranslateEntry entry, MultiTranslateResult result) {
                            onHandlerAutoTranslateResult(messages, entry, result);
                        }

                        @Override
                        public void onTranslateError(MultiTranslateEntry entry) {
                        }
                    });
                }
            } else {
                SDKLog.d(TAG, "translate is not support multi");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "translate err:", e);
        }
    }


    /**
     * Matches returned texts to messages through a map keyed by original text. When two messages
     * share the same original, the later one in the list replaces the earlier in the map, so only
     * it receives the translation. Only messages whose setTranslate returns true are saved.
     */
    private static void onHandlerAutoTranslateResult(List<MsgItem> items, MultiTranslateEntry entry, MultiTranslateResult result) {
        try {
            if (result == null || result.getData() == null) return;
            Map<String, MsgItem> srcMap = new HashMap<>();
            for (MsgItem item : items) {
                String message = item.getOriginal();
                if (!TextUtils.isEmpty(message)) {
                    srcMap.put(message, item);
                }
            }

            List<MsgItem> update = new ArrayList<>();
            for (TranslateData data : result.getData()) {
                if (TextUtils.isEmpty(data.getTranslateText())){
                    continue;
                }

                String originalText = data.getOriginalText();
                if (TextUtils.isEmpty(originalText)) {
                    continue;
                }

                // Data whose original text is not in this request's message list is skipped rather
                // than written onto another message.
                MsgItem msgItem = srcMap.get(originalText);
                if (msgItem == null) {
                    continue;
                }
                if (!msgItem.setTranslate(data.getOriginalLang(), result.getTargetLang(), data.getTranslateText())) {
                    continue;
                }
                update.add(msgItem);
            }
            // Same switch gate as the single-message path: updates are saved only while it reports
            // disabled.
            if(SwitchManager.isDisable("ecg_message_update_op_disable_android")){
                updateMessageTranslate(update);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "onHandlerAutoTranslateResult err:", e);
        }
    }

    /**
     * Null or empty lists start no task; otherwise the write runs on DBManager's executor instead
     * of the calling thread.
     */
    private static void updateMessageTranslate(final List<MsgItem> update) {
        if (update == null || update.isEmpty()) return;
        DBManager.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                updateMessageTranslateAync(update);
            }
        });
    }

    /**
     * Wraps every update in one transaction. If any update throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back all of them; errors from endTransaction itself are
     * swallowed.
     */
    private static void updateMessageTranslateAync(List<MsgItem> update) {
        SQLiteDatabase database = null;
        try {
            // If getting the database throws, database stays null and the finally block skips
            // endTransaction.
            database = DBManager.getInstance().getSQLiteDatabase();
            database.beginTransaction();
            for (MsgItem item : update) {
                // Messages without a chatChannel are skipped because the table name comes from the
                // channel.
                if (item != null && item.chatChannel != null) {
                    DBManager.getInstance().updateMessage(item, item.chatChannel.getChatTable());
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            SDKLog.e(TAG, "updateTranslateAync:", e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns 0 when no auto-translate config is loaded.
     */
    public static int getMaxChatTranslateCount() {
        AutoTranslateConfig config = ConfigManager.getInstance().getAutoTranslateConfig();
        return config == null ? 0 : config.getChatViewCount();
    }

    /**
     * True only when the global setting flag is on, a config exists, its chat view count is
     * positive and channelType appears in its channel array; a null array gives false.
     */
    public static boolean isSupportAutoTranslate(int channelType) {
        if (!isGameSupportAutoTranslate()) {
            return false;
        }
        AutoTranslateConfig config = ConfigManager.getInstance().getAutoTranslateConfig();
        if (config == null) {
            return false;
        }
        if (config.getChatViewCount() <= 0) {
            return false;
        }
        int[] channels = config.getChannelTypeArray();
        if (channels != null) {
            for (int channel : channels) {
                if (channel == channelType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A message counts as translated only if it is not the user's own, has non-empty translateMsg,
     * that text does not start with the code-object prefix, and translatedLang matches the game
     * language. A translation into another language counts as untranslated, so it is requested
     * again.
     */
    public static boolean hasTranslated(MsgItem message) {
        if (message == null || message.isSelfMsg()) return false;
        if (TextUtils.isEmpty(message.translateMsg)) {
            return false;
        }
        if (message.translateMsg.startsWith("{\"code\":{")) {
            return false;
        }
        if (isSameLang(com.dalrolio.chatservice.model.ConfigManager.getInstance().gameLang, message.translatedLang)) {
            return true;
        }
        return false;
    }

    /**
     * Each configured post type is compared with message.post, and type 0 also matches
     * alliance-wide messages. The first matching type decides: the source language must not be
     * disabled and the text must pass isValidTranslationFormat. A null post array gives false.
     */
    public static boolean isAutoTranslateEnable(MsgItem message) {
        if (message == null || message.isSelfMsg()) return false;
        AutoTranslateConfig config = ConfigManager.getInstance().getAutoTranslateConfig();
        if (config == null) return false;
        int[] postTypes = config.getPostArray();
        if (postTypes == null) return false;
        for (int type : postTypes) {
            if (type == message.post || (type == 0 && message.isAllianceAll())) {
                return isGameSupportAutoTranslateLang(message.originalLang) && isValidTranslationFormat(message.getOriginal());
            }
        }
        return false;
    }

    /**
     * Rejects empty text, digits-only text such as "12345", and text made only of emoji.
     */
    public static boolean isValidTranslationFormat(String message) {
        if (TextUtils.isEmpty(message) || TextUtils.isDigitsOnly(message)) {
            return false;
        }
        return !EmojiManager.isOnlyEmojis(message);
    }

    /**
     * Without a chat setting or type list every non-self message is allowed and the text format
     * check is skipped. Otherwise post types are matched as in isAutoTranslateEnable, but without
     * the disabled-language check.
     */
    public static boolean isTranslateEnable(MsgItem message) {
        if (message == null || message.isSelfMsg()) return false;
        ChatSetting chatSetting = ConfigManager.getInstance().getChatSetting();
        if (chatSetting == null || chatSetting.getTranslateMessageTypes() == null) {
            return true;
        }
        int[] types = chatSetting.getTranslateMessageTypes();
        for (int type : types) {
            if (type == message.post || (type == 0 && message.isAllianceAll())) {
                return isValidTranslationFormat(message.getOriginal());
            }
        }
        return false;
    }


    /**
     * Returns null for messages that may not be translated or already are; an empty original still
     * yields an entry whose text list is empty. The target is the game language and the last flag
     * is false here, while the batch builder passes true.
     */
    private static MultiTranslateEntry wrapTranslate(int channelType, String channelID, MsgItem message) {
        if (message == null) return null;
        if (!isTranslateEnable(message)){ return null;}
        boolean hasTranslate = hasTranslated(message);
        if (hasTranslate) {
            return null;
        }
        List<String> originals = new ArrayList<>();
        String original = message.getOriginal();
        if (!TextUtils.isEmpty(original)) {
            originals.add(original);
        }
        return new MultiTranslateEntry(channelType, channelID,
                originals, com.dalrolio.chatservice.model.ConfigManager.getInstance().gameLang,
                false);
    }

    /**
     * Keeps, in input order, messages that may be auto translated and are not yet translated; a
     * null array gives an empty list and null elements are dropped by isAutoTranslateEnable.
     */
    private static List<MsgItem> wrapAutoTranslate(final MsgItem[] messages) {
        if (messages == null) return new ArrayList<>();
        List<MsgItem> items = new ArrayList<>(messages.length);
        for (MsgItem message : messages) {
            boolean enable = isAutoTranslateEnable(message);
            if (!enable) {
                continue;
            }
            boolean hasTranslate = hasTranslated(message);
            if (hasTranslate) {
                continue;
            }
            items.add(message);
        }
        return items;
    }

    /**
     * Splits the messages' original texts into batches of at most maxCount. Example: 23 messages
     * with maxCount 10 give requestCount (23 + 9) / 10 = 3, covering indexes 0–9, 10–19 and 20–22.
     * Empty originals are skipped, so a batch may hold fewer texts or none. Null is returned for
     * no messages or a non-positive maxCount.
     */
    private static List<MultiTranslateEntry> wrapAutoTranslate(int channelType, String channelID, List<MsgItem> messages) {
        int size = messages == null ? 0 : messages.size();
        if (size == 0) return null;
        int maxCount = getMaxTranslateCount();
        if (maxCount <= 0) return null;
        // Integer ceiling division, so a partial last batch still gets its own request.
        int requestCount = (size + maxCount - 1) / maxCount;
        List<MultiTranslateEntry> entries = new ArrayList<>(requestCount);
        for (int i = 0; i < requestCount; i++) {
            List<String> originals = new ArrayList<>(maxCount);
            for (int j = 0; j < maxCount; j++) {
                int index = i * maxCount + j;
                if (index < messages.size()) {
                    String original = messages.get(index).getOriginal();
                    if (!TextUtils.isEmpty(original)) {
                        originals.add(original);
                    }
                }
            }
            entries.add(new MultiTranslateEntry(channelType, channelID,
                    originals, com.dalrolio.chatservice.model.ConfigManager.getInstance().gameLang, true));
        }
        return entries;
    }

    /**
     * Returns 0 without config, which makes wrapAutoTranslate send nothing.
     */
    private static int getMaxTranslateCount() {
        AutoTranslateConfig config = ConfigManager.getInstance().getAutoTranslateConfig();
        return config == null ? 0 : config.getMaxRequestCount();
    }

    /**
     * Reads the static setting flag on the model ConfigManager, a different class from the config
     * ConfigManager used elsewhere here.
     */
    private static boolean isGameSupportAutoTranslate() {
        if (!com.dalrolio.chatservice.model.ConfigManager.autoTranlateEnableBySetting) {
            return false;
        }
        return true;
    }

    /**
     * Checks the source language against TranslateManager's pipe-separated disabled list. Example:
     * list "ru|zh-CN" and lang "zh_CN" match through the Chinese variant rules, so this returns
     * false. An empty lang or list, or an exception, returns true.
     */
    private static boolean isGameSupportAutoTranslateLang(String lang) {
        try {
            if (TextUtils.isEmpty(lang)) return true;
            String langKey = TranslateManager.getInstance().getDisableLang();
            if (TextUtils.isEmpty(langKey)) return true;
            String[] langValues = langKey.split("\\|");
            if (langValues == null) return true;
            for (String value : langValues) {
                if (isSameLang(lang, value)) {
                    return false;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isGameSupportAutoTranslateLang err:", e);
        }
        return true;
    }

    /**
     * Posts to the main looper, so the request always starts on the main thread whatever thread
     * calls this. The switch chooses between the batch API, with channel type 0 and ID "0", and
     * the single TranslateEntry API. Both report through notifyTranslateResult with reqId, and
     * errors produce no notification.
     */
    public static void translate(final String reqId, final String message, final String targetLang) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(SwitchManager.isEnable("ecg_chat_translate_url_update_android")){
                    List<String> originals = new ArrayList<>();
                    originals.add(message);
                    MultiTranslateEntry entry = new MultiTranslateEntry(0, "0",
                            originals, targetLang,
                            false);
                    TranslateManager.getInstance().translate(entry, new MultiTranslate.Listener() {
                        @Override
                        public void onTranslateComplete(MultiTranslateEntry entry, MultiTranslateResult result) {
                            if (result != null) {
                                // Only data whose original text equals the requested message is
                                // reported; several matching items would each trigger a
                                // notification.
                                for (TranslateData data : result.getData()) {
                                    if(data != null && data.getOriginalText() != null && data.getOriginalText().equals(message)){
                                        notifyTranslateResult(reqId, message, data.getOriginalLang(), data.getTranslateText(), result.getTargetLang());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onTranslateError(MultiTranslateEntry entry) {

                        }
                    });
                }else{
                    TranslateEntry entry = new TranslateEntry(message, "", targetLang);
                    TranslateManager.getInstance().translate(entry, new Translate.Listener() {
                        @Override
                        public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                            notifyTranslateResult(reqId, entry.getMessage(), result.getOriginalLang(), result.getMessage(), result.getTargetLang());
                        }

                        @Override
                        public void onTranslateError(TranslateEntry entry) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Passes the five values in this order to the native method named notifyTranslateResult
     * through JniController.
     */
    private static void notifyTranslateResult(String reqId, String original, String originalLang, String result, String resultLang) {
        JniController.getInstance().excuteJNIVoidMethod("notifyTranslateResult", new Object[]{reqId, original, originalLang, result, resultLang});
    }

    /**
     * False when the game language is empty or reading it throws.
     */
    public static boolean isSameGameLang(String lang) {
        try {
            String gameLang = com.dalrolio.chatservice.model.ConfigManager.getInstance().gameLang;
            if (TextUtils.isEmpty(gameLang)) {
                return false;
            }
            return isSameLang(lang, gameLang);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Equal ignoring case, or in the same Chinese script group. Example: "zh-Hans" and "zh_CN" are
     * the same, "zh-CN" and "zh-TW" are not; an empty side always gives false.
     */
    public static boolean isSameLang(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) return false;
        if (src.equalsIgnoreCase(dst)) {
            return true;
        }
        if (isSameZhLang(src, dst)) {
            return true;
        }
        return false;
    }


    /**
     * Only Chinese variants are grouped; "zh" on its own matches neither group.
     */
    private static boolean isSameZhLang(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) return false;
        if (isZhCN(src) && isZhCN(dst)) {
            return true;
        }
        if (isZhTW(src) && isZhTW(dst)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts hyphen and underscore region forms, the script subtag and the CHS form for
     * simplified Chinese.
     */
    private static boolean isZhCN(String lang) {
        if (TextUtils.isEmpty(lang)) return false;
        return ("zh-CN").equalsIgnoreCase(lang) || ("zh_CN").equalsIgnoreCase(lang)
                || ("zh-Hans").equalsIgnoreCase(lang) || ("zh-CHS").equalsIgnoreCase(lang);
    }

    /**
     * Same four spellings as isZhCN, for the traditional group.
     */
    private static boolean isZhTW(String lang) {
        if (TextUtils.isEmpty(lang)) return false;
        return ("zh-TW").equalsIgnoreCase(lang) || ("zh_TW").equalsIgnoreCase(lang)
                || ("zh-Hant").equalsIgnoreCase(lang) || ("zh-CHT").equalsIgnoreCase(lang);
    }



    /**
     * Three ways of turning an MD5 digest into hex text that differ in charset, padding and
     * failure handling.
     */
    public static class MD5 {

        /**
         * Hashes the UTF-8 bytes and returns 32 lowercase hex digits; a missing algorithm or
         * encoding is rethrown as RuntimeException.
         */
        public static String getMD5Str(String str) {
            MessageDigest messageDigest = null;

            try {
                messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(str.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            byte[] byteArray = messageDigest.digest();

            StringBuffer md5StrBuff = new StringBuffer();

            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit bytes: 0x0A gives "a", which becomes "0a", so every byte gives
                // two characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
            return md5StrBuff.toString();
        }

        /**
         * Hashes with the platform default charset, so non-ASCII input may hash differently than
         * with getMD5Str.
         */
        public static String getMD5Str2(String messagedigest) {
            String value = "";
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(messagedigest.getBytes());
                byte[] resultByte = md.digest();
                // Signum 1 reads the digest as a positive number; toString(16) drops leading
                // zeros, so a digest starting with byte 0x0F produces "f…" and fewer than 32
                // digits.
                BigInteger bigInt = new BigInteger(1, resultByte);
                value = bigInt.toString(16);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return value;
        }

        public static String stringMD5(String input) {
            try {
                // 拿到一个MD5转换器（如果想要SHA1参数换成”SHA1”）
                MessageDigest messageDigest =
                        MessageDigest.getInstance("MD5");
                // 输入的字符串转换成字节数组
                byte[] inputByteArray = input.getBytes();
                // inputByteArray是输入字符串转换得到的字节数组
                messageDigest.update(inputByteArray);
                // 转换并返回结果，也是字节数组，包含16个元素
                byte[] resultByteArray = messageDigest.digest();
                // 字符数组转换成字符串返回
                return byteArrayToHex(resultByteArray);

            } catch (NoSuchAlgorithmException e) {
                // Returns null when MD5 is unavailable, whereas getMD5Str throws.
                return null;
            }
        }

        public static String byteArrayToHex(byte[] byteArray) {
            // 首先初始化一个字符数组，用来存放每个16进制字符
            char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
            char[] resultCharArray = new char[byteArray.length * 2];
            // 遍历字节数组，通过位运算，转换成字符放到字符数组中去
            int index = 0;
            for (byte b : byteArray) {
                // The byte is sign-extended to int before the shift, and masking with 0xf keeps
                // one nibble. Example: (byte) 0xAB shifts to 0x0FFFFFFA, masked to 0xA for 'A';
                // the low nibble 0xB gives 'B', and lowercasing yields "ab".
                resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
                resultCharArray[index++] = hexDigits[b & 0xf];
            }
            // 字符数组组合成字符串返回
            return  new String(resultCharArray).toLowerCase();
        }
    }
}

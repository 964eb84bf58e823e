/*
 * Queues new chat messages for automatic translation and translates single messages on request.
 * Each text goes with its source language and the game language to the translate package's
 * TranslateManager. The queue and the isTranslating flag keep at most one queued request open, and
 * each finished request, whether it worked or not, clears the flags and starts the next. A result
 * that setTranslate accepts is written back to the message's channel table on DBManager's
 * executor.
 */
package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.translate.Translate;
import com.dalrolio.chatservice.translate.TranslateEntry;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.translate.TranslateResult;
import com.dalrolio.chatservice.util.TranslateListener;

import java.util.LinkedList;

/**
 * The older translation of chat messages, one text per request (the switch
 * ecg_chat_translate_url_update_android off): a message on request, and new messages by the
 * auto-translate config through a queue that asks the service one message at a time.
 * Results go onto the message and into the database.
 */
public class TranslateManager {

    private static final String TAG = "TranslateManager";
    private static TranslateManager instance;

    private final LinkedList<MsgItem> translateQueue = new LinkedList<>();
    /**
     * True while a queued request is open; it is read and written only under the translateQueue
     * lock.
     */
    private boolean isTranslating;

    public static synchronized TranslateManager getInstance() {
        if (instance == null) {
            instance = new TranslateManager();
        }
        return instance;
    }

    public void enterTranlateQueue(MsgItem msgItem) {
        if (msgItem == null || msgItem.isTranslating || !ConfigManager.isAutoTranslateEnable()
                || !TranslateHelper.isAutoTranslateEnable(msgItem) || TranslateHelper.hasTranslated(msgItem)) {
            return;
        }
        synchronized (translateQueue) {
            // The message's own isTranslating flag is set under the same lock, so the contains
            // check and that flag together keep a message from being queued twice.
            if (translateQueue.contains(msgItem)) return;
            msgItem.isTranslating = true;
            translateQueue.add(msgItem);
        }
        translateNext();
    }

    private void translateNext() {
        final MsgItem msgItem;
        synchronized (translateQueue) {
            // Returns while a request is open, because the finishing callback calls translateNext
            // again; queued messages therefore go one after another.
            if (isTranslating || translateQueue.isEmpty()) return;
            isTranslating = true;
            msgItem = translateQueue.poll();
        }
        translate(msgItem, false, new TranslateListener() {
            @Override
            public void onTranslateFinish(String result) {
                // Runs for errors too, since translate reports a failure as
                // onTranslateFinish(null), so one failed message does not stall the queue.
                msgItem.isTranslating = false;
                synchronized (translateQueue) {
                    isTranslating = false;
                }
                translateNext();
            }
        });
    }

    /**
     * Translates the message on the user's request; the listener gets the translation, or null.
     */
    public void loadTranslation(MsgItem msgItem, TranslateListener listener) {
        if (msgItem == null) return;
        // Skips the queue, so a user request may run beside a queued one.
        translate(msgItem, true, listener);
    }

    private void translate(final MsgItem msgItem, final boolean byUser, final TranslateListener listener) {
        // A missing source language is sent as an empty string, and the target is always the game
        // language.
        TranslateEntry entry = new TranslateEntry(msgItem.getOriginal(), msgItem.originalLang == null ? "" : msgItem.originalLang,
                ConfigManager.getInstance().gameLang);
        com.dalrolio.chatservice.translate.TranslateManager.getInstance().translate(entry, new Translate.Listener() {
            @Override
            public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                // The database row is rewritten only when setTranslate reports that it took the
                // result.
                if (msgItem.setTranslate(result.getOriginalLang(), result.getTargetLang(), result.getMessage())) {
                    updateMessage(msgItem);
                }
                if (byUser) {
                    // Only requests made by the user mark the message hasTranslated.
                    msgItem.hasTranslated = true;
                }
                if (listener != null) listener.onTranslateFinish(result.getMessage());
            }

            @Override
            public void onTranslateError(TranslateEntry entry) {
                SDKLog.d(TAG, "translate failed: " + msgItem.getOriginal());
                if (listener != null) listener.onTranslateFinish(null);
            }
        });
    }

    private void updateMessage(final MsgItem msgItem) {
        // A message with no channel keeps its translation in memory only.
        if (msgItem.chatChannel == null) return;
        // Writes run on DBManager's single thread, in the order they are submitted.
        DBManager.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().updateMessage(msgItem, msgItem.chatChannel.getChatTable());
            }
        });
    }
}

/*
 * Keeps chat channels, their messages and users in SQLite through one lazily opened DBHelper. A
 * channel's row lives in the channel table, and its messages live in its own table, which each
 * message read and write first creates if it is absent. Every table read and write catches and
 * logs its own exceptions, so failures show up as empty lists, null or skipped writes rather than
 * thrown errors. A single-thread executor is offered so callers can run writes off their own
 * thread, in order.
 */
package com.dalrolio.chatservice.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.InputDraft;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.MessageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and writes channels, their messages and users in the chat database.
 */
public class DBManager {
    private static final String TAG = "DBManager";
    private static DBManager instance;

    private DBHelper helper;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Synchronized so the helper is built only once. Before UIManager has a context this throws,
     * and each caller's catch turns that into a logged failure.
     */
    public synchronized SQLiteDatabase getSQLiteDatabase() {
        if (helper == null) {
            if (UIManager.getContext() == null) {
                throw new IllegalStateException("No context yet (UIManager.init)");
            }
            helper = new DBHelper(UIManager.getContext());
        }
        // SQLiteOpenHelper keeps the opened database, so repeated calls return the same
        // connection.
        return helper.getWritableDatabase();
    }

    // ---- channels ----------------------------------------------------------------------------

    public void insertChannel(ChatChannel channel) {
        // Inserting and updating are the same write, because the row is replaced whole on its key.
        updateChannel(channel);
    }

    /**
     * Writes the channel's row (draft, unread count, members...), making its message table.
     */
    public void updateChannel(ChatChannel channel) {
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            // The message table is made first, so every channel with a row also has a table to
            // read and trim.
            DBHelper.createChatTable(db, channel.getChatTable());
            // The draft text and its @ entries are packed into one JSON column and split apart
            // again when channels are loaded.
            InputDraft draft = new InputDraft();
            draft.setDraft(channel.draft);
            draft.setInputAt(channel.draftAt);
            ContentValues values = new ContentValues();
            values.put("channelType", channel.channelType);
            values.put("channelID", channel.channelID);
            values.put("chatTable", channel.getChatTable());
            values.put("nameText", channel.nameText);
            values.put("unreadCount", channel.unreadCount);
            values.put("createScenes", channel.createScenes);
            values.put("roomOwner", channel.roomOwner);
            values.put("memberUids", JSON.toJSONString(channel.memberUidArray));
            values.put("inputDraft", JSON.toJSONString(draft));
            values.put("draftTime", channel.draftTime);
            // Replacing on the (channelType, channelID) key means the last write of a channel wins
            // whole.
            db.insertWithOnConflict(DBHelper.TABLE_CHANNEL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SDKLog.e(TAG, "updateChannel err:", e);
        }
    }

    public List<ChatChannel> getAllChannels() {
        List<ChatChannel> result = new ArrayList<>();
        // Try-with-resources closes the cursor. An exception on one row stops the loop, and the
        // channels read so far are returned.
        try (Cursor c = getSQLiteDatabase().query(DBHelper.TABLE_CHANNEL, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ChatChannel channel = new ChatChannel(c.getInt(c.getColumnIndexOrThrow("channelType")),
                        c.getString(c.getColumnIndexOrThrow("channelID")));
                channel.nameText = c.getString(c.getColumnIndexOrThrow("nameText"));
                channel.unreadCount = c.getInt(c.getColumnIndexOrThrow("unreadCount"));
                channel.createScenes = c.getInt(c.getColumnIndexOrThrow("createScenes"));
                channel.roomOwner = c.getString(c.getColumnIndexOrThrow("roomOwner"));
                String members = c.getString(c.getColumnIndexOrThrow("memberUids"));
                if (!TextUtils.isEmpty(members)) {
                    channel.memberUidArray = JSON.parseArray(members, String.class);
                }
                String draft = c.getString(c.getColumnIndexOrThrow("inputDraft"));
                if (!TextUtils.isEmpty(draft)) {
                    // The parsed draft is kept as inputDraft and also unpacked into draft and
                    // draftAt, mirroring how updateChannel packed it.
                    channel.inputDraft = JSON.parseObject(draft, InputDraft.class);
                    channel.draft = channel.inputDraft.getDraft();
                    channel.draftAt = channel.inputDraft.getInputAt();
                }
                channel.draftTime = c.getLong(c.getColumnIndexOrThrow("draftTime"));
                result.add(channel);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllChannels err:", e);
        }
        return result;
    }

    public void deleteChannel(ChatChannel channel) {
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            db.delete(DBHelper.TABLE_CHANNEL, "channelType=? AND channelID=?",
                    new String[]{String.valueOf(channel.channelType), channel.channelID});
            // Dropping the message table together with the row removes all stored messages of the
            // channel.
            db.execSQL("DROP TABLE IF EXISTS " + channel.getChatTable());
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannel err:", e);
        }
    }

    // ---- messages ----------------------------------------------------------------------------

    private ContentValues toValues(MsgItem item) {
        ContentValues values = new ContentValues();
        values.put("localUuid", item.localUuid);
        values.put("sequenceId", item.sequenceId);
        values.put("uid", item.uid);
        values.put("channelType", item.channelType);
        values.put("post", item.post);
        // Type is derived from post at write time, so the language filter can select on a plain
        // column.
        values.put("Type", MessageUtils.getMessageType(item.post));
        values.put("msg", item.msg);
        values.put("translateMsg", item.translateMsg);
        values.put("OriginalLanguage", item.originalLang);
        values.put("translatedLang", item.translatedLang);
        values.put("createTime", item.createTime);
        values.put("sendLocalTime", item.sendLocalTime);
        values.put("sendState", item.sendState);
        values.put("messageState", item.messageState);
        values.put("sendErrorCode", item.sendErrorCode);
        values.put("sendErrorBanTime", item.sendErrorBanTime);
        values.put("attachmentId", item.attachmentId);
        values.put("media", item.media);
        values.put("mediaUrl", item.mediaUrl);
        values.put("mediaMd5", item.mediaMd5);
        values.put("mediaDuration", item.mediaDuration);
        values.put("localFilePath", item.localFilePath);
        // Stored as 1 or 0, and read back as true only for 1.
        values.put("isClicked", item.isClicked ? 1 : 0);
        // A missing list is stored as SQL NULL, and toMsgItem then leaves inputAtList unset.
        values.put("inputAt", item.inputAtList == null ? null : JSON.toJSONString(item.inputAtList));
        return values;
    }

    private MsgItem toMsgItem(Cursor c) {
        String uid = c.getString(c.getColumnIndexOrThrow("uid"));
        // isSelf is not stored; it is worked out from the current user at read time.
        boolean isSelf = uid != null && uid.equals(UserManager.getInstance().getCurrentUserId());
        MsgItem item = new MsgItem(uid, false, isSelf, c.getInt(c.getColumnIndexOrThrow("channelType")),
                c.getInt(c.getColumnIndexOrThrow("post")), c.getString(c.getColumnIndexOrThrow("msg")),
                c.getInt(c.getColumnIndexOrThrow("sendLocalTime")));
        item.localUuid = c.getString(c.getColumnIndexOrThrow("localUuid"));
        item.sequenceId = c.getInt(c.getColumnIndexOrThrow("sequenceId"));
        item.translateMsg = c.getString(c.getColumnIndexOrThrow("translateMsg"));
        item.originalLang = c.getString(c.getColumnIndexOrThrow("OriginalLanguage"));
        item.translatedLang = c.getString(c.getColumnIndexOrThrow("translatedLang"));
        item.createTime = c.getInt(c.getColumnIndexOrThrow("createTime"));
        item.sendState = c.getInt(c.getColumnIndexOrThrow("sendState"));
        item.messageState = c.getInt(c.getColumnIndexOrThrow("messageState"));
        item.sendErrorCode = c.getString(c.getColumnIndexOrThrow("sendErrorCode"));
        item.sendErrorBanTime = c.getLong(c.getColumnIndexOrThrow("sendErrorBanTime"));
        item.attachmentId = c.getString(c.getColumnIndexOrThrow("attachmentId"));
        item.media = c.getString(c.getColumnIndexOrThrow("media"));
        item.mediaUrl = c.getString(c.getColumnIndexOrThrow("mediaUrl"));
        item.mediaMd5 = c.getString(c.getColumnIndexOrThrow("mediaMd5"));
        item.mediaDuration = c.getInt(c.getColumnIndexOrThrow("mediaDuration"));
        item.localFilePath = c.getString(c.getColumnIndexOrThrow("localFilePath"));
        item.isClicked = c.getInt(c.getColumnIndexOrThrow("isClicked")) == 1;
        String inputAt = c.getString(c.getColumnIndexOrThrow("inputAt"));
        if (!TextUtils.isEmpty(inputAt)) {
            item.inputAtList = JSON.parseArray(inputAt, InputAtContent.class);
        }
        return item;
    }

    /**
     * Stores new messages; one already stored (same localUuid) is left as it is.
     */
    public void insertMessages(MsgItem[] items, String table) {
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            DBHelper.createChatTable(db, table);
            // No transaction wraps the loop, so a failure stops it and the rows inserted before it
            // stay.
            for (MsgItem item : items) {
                // Because localUuid is UNIQUE, a message already stored is skipped without error.
                // SQLite allows several NULLs in a UNIQUE column, so messages without a localUuid
                // are always added.
                db.insertWithOnConflict(table, null, toValues(item), SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessages err:", e);
        }
    }

    public void updateMessage(MsgItem item, String table) {
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            DBHelper.createChatTable(db, table);
            // A message sent from the chat screen is first stored when the server answers it.
            if (db.update(table, toValues(item), "localUuid=?", new String[]{item.localUuid}) == 0) {
                // Zero changed rows from update means no row has this localUuid yet, so the
                // message is added instead.
                db.insertWithOnConflict(table, null, toValues(item), SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage err:", e);
        }
    }

    /**
     * Up to count messages stored before the given one (the newest when it is null), oldest first;
     * the language white list leaves out the messages it filters in the channel types it covers.
     */
    public List<MsgItem> getMessages(ChatChannel channel, MsgItem before, int count) {
        List<MsgItem> result = new ArrayList<>();
        String table = channel.getChatTable();
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            DBHelper.createChatTable(db, table);
            // Paging is by _id: the before message's _id is looked up by its localUuid. If that
            // message is not in the table, the subquery yields NULL, the comparison is never true
            // and the page is empty.
            String selection = before == null ? null : "_id < (SELECT _id FROM " + table + " WHERE localUuid=?)";
            String[] args = before == null ? null : new String[]{before.localUuid};
            // The filter text from MaskWordManager goes inside a subquery over the table, so the
            // paging selection, order and limit below apply only to the filtered rows.
            String filtered = "(SELECT * FROM " + table
                    + (MaskWordManager.isFilterChannelType(channel.channelType) ? MaskWordManager.getLanguageFilterWhereSql() : "") + ")";
            // Reads newest first with LIMIT count, then reverses. For example, with unfiltered ids
            // 1 to 100, count 20 and before at _id 51, it reads _id 50 down to 31 and returns 31
            // to 50.
            try (Cursor c = db.query(filtered, null, selection, args, null, null, "_id DESC", String.valueOf(count))) {
                while (c.moveToNext()) {
                    result.add(toMsgItem(c));
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getMessages err:", e);
        }
        // Also runs after an error, so a partly read page still comes back oldest first.
        Collections.reverse(result);
        return result;
    }

    /**
     * Every message table holding more than triggerCount messages keeps its newest keepCount.
     */
    public void deleteOldChatData(int triggerCount, int keepCount) {
        // A non-positive trigger or a negative keep count leaves all tables as they are. A
        // keepCount of 0 would empty every table that is over the trigger.
        if (triggerCount <= 0 || keepCount < 0) {
            return;
        }
        try {
            SQLiteDatabase db = getSQLiteDatabase();
            List<String> tables = new ArrayList<>();
            // Only tables named by a channel row are trimmed.
            try (Cursor c = db.query(DBHelper.TABLE_CHANNEL, new String[]{"chatTable"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    tables.add(c.getString(0));
                }
            }
            for (String table : tables) {
                // Made first so the count does not fail on a table that was never created.
                DBHelper.createChatTable(db, table);
                try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
                    // A table holding exactly triggerCount rows is kept as is; it takes
                    // triggerCount + 1 rows to trim.
                    if (!c.moveToFirst() || c.getInt(0) <= triggerCount) {
                        continue;
                    }
                }
                // Keeps the keepCount highest _id values, which are the newest by insertion. For
                // example, with triggerCount 500 and keepCount 200, a table of 501 rows loses its
                // 301 oldest.
                db.execSQL("DELETE FROM " + table + " WHERE _id NOT IN (SELECT _id FROM " + table
                        + " ORDER BY _id DESC LIMIT ?)", new Object[]{keepCount});
                SDKLog.d(TAG, "deleteOldChatData " + table + " keep:" + keepCount);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteOldChatData err:", e);
        }
    }

    // ---- users -------------------------------------------------------------------------------

    public void insertUser(UserInfo user) {
        try {
            ContentValues values = new ContentValues();
            values.put("uid", user.uid);
            // The whole UserInfo goes in as Gson JSON and replaces any row with the same uid. A
            // null user throws inside the try and is only logged.
            values.put("info", gson.toJson(user));
            getSQLiteDatabase().insertWithOnConflict(DBHelper.TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUser err:", e);
        }
    }

    public UserInfo getUser(String uid) {
        try (Cursor c = getSQLiteDatabase().query(DBHelper.TABLE_USER, new String[]{"info"}, "uid=?",
                new String[]{uid}, null, null, null)) {
            if (c.moveToFirst()) {
                // Gson builds the object through UserInfo's no-argument constructor, so fields
                // absent from the stored JSON keep their declared defaults, such as knightLevel
                // -1.
                return gson.fromJson(c.getString(0), UserInfo.class);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser err:", e);
        }
        // Returned both when no row has the uid and when reading or parsing fails.
        return null;
    }
}

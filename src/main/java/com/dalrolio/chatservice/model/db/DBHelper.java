/*
 * Opens the chat SQLite database and defines its layout. The channel and user tables are made when
 * the file is first created. Each channel's message table is made later, on demand, through
 * createChatTable, under a name built from the channel's type and id.
 */
package com.dalrolio.chatservice.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The chat database: a channel table, a user table and one message table per channel.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "chat_service.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_CHANNEL = "Channel";
    public static final String TABLE_USER = "User";
    private static final String CHAT_TABLE_PREFIX = "Chat_";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are keyed by type and id together, so a CONFLICT_REPLACE write for the same channel
        // replaces its row.
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (channelType INTEGER, channelID TEXT, chatTable TEXT,"
                + " nameText TEXT, unreadCount INTEGER, createScenes INTEGER, roomOwner TEXT, memberUids TEXT,"
                + " inputDraft TEXT, draftTime INTEGER, PRIMARY KEY (channelType, channelID))");
        // Each user is one row that holds the whole record as JSON text.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (uid TEXT PRIMARY KEY, info TEXT)");
    }

    /**
     * With DB_VERSION at 1, SQLiteOpenHelper has no older schema to upgrade from, so this is not
     * called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Type (MessageUtils.getMessageType of the post) and OriginalLanguage are the columns that the
     * language filter (MaskWordManager.getLanguageFilterSql) names.
     */
    public static void createChatTable(SQLiteDatabase db, String table) {
        // IF NOT EXISTS lets callers run this before every access. The UNIQUE localUuid is what
        // lets CONFLICT_IGNORE inserts skip duplicates. The increasing _id gives the storage order
        // that reads and trimming sort by.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " localUuid TEXT UNIQUE, sequenceId INTEGER, uid TEXT, channelType INTEGER, post INTEGER, Type INTEGER,"
                + " msg TEXT, translateMsg TEXT, OriginalLanguage TEXT, translatedLang TEXT, createTime INTEGER,"
                + " sendLocalTime INTEGER, sendState INTEGER, messageState INTEGER, sendErrorCode TEXT,"
                + " sendErrorBanTime INTEGER, attachmentId TEXT, media TEXT, mediaUrl TEXT, mediaMd5 TEXT,"
                + " mediaDuration INTEGER, localFilePath TEXT, isClicked INTEGER, inputAt TEXT)");
    }

    /**
     * "Chat_<type>_<hex of the id>": a table name any channel id can make.
     */
    public static String getChatTableName(int channelType, String channelId) {
        StringBuilder sb = new StringBuilder(CHAT_TABLE_PREFIX).append(channelType).append('_');
        if (channelId != null) {
            // Hex of the UTF-8 bytes keeps the name to letters, digits and underscores. For
            // example, type 2 with id "ab" gives Chat_2_6162, and a null id gives Chat_2_.
            for (byte b : channelId.getBytes(StandardCharsets.UTF_8)) {
                sb.append(String.format("%02x", b));
            }
        }
        return sb.toString();
    }

    /**
     * Where head pictures are kept, ending in "/".
     */
    public static String getHeadDirectoryPath(Context context) {
        // Sits under the app's private files directory.
        return new File(context.getFilesDir(), "head").getPath() + File.separator;
    }
}

/*
 * Maps ChatItem objects to rows of the CHAT_ITEM SQLite table on top of greenDAO's AbstractDao,
 * and adds "deep" loading that fills each item's ChatContentModel from a LEFT JOIN on CONTENT_ID.
 * createTable, readEntity, both bindValues overloads and Properties all depend on one fixed column
 * order, _id first and READ last: cursor offsets run 0..22 and statement bind indices run 1..23.
 * Deep reads take the ChatItem columns first, then the content-model columns starting right after
 * them. The deep queries and attachEntity use the DaoSession passed to the two-argument
 * constructor, so they need that constructor.
 */
package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "CHAT_ITEM".
 */
public class ChatItemDao extends AbstractDao<ChatItem, Long> {

    /**
     * Table name, matching the quoted name used in the SQL strings below.
     */
    public static final String TABLENAME = "CHAT_ITEM";

    /**
     * Cached deep SELECT prefix: built by the first getSelectDeep call and reused by this DAO
     * instance after that.
     */
    private String selectDeep;

    /**
     * Set only by the two-argument constructor and null with the one-argument one; getSelectDeep,
     * loadCurrentDeep and attachEntity all read it.
     */
    private DaoSession daoSession;

    public ChatItemDao(DaoConfig config) {
        super(config);
    }

    ;

    public ChatItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    ;

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS "CHAT_ITEM"",
        // which makes it a no-op on an existing table; with false it fails if the table is already
        // there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NOT NULL columns back the primitive fields (chatId, booleans, remainingMsgNum,
        // sendTime). The other columns back boxed or String fields that bindValues leaves unbound,
        // and so NULL, when they are null.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTENT_ID\" INTEGER," + // 1: contentId
                "\"CHAT_ID\" INTEGER NOT NULL ," + // 2: chatId
                "\"INDEX\" INTEGER," + // 3: index
                "\"FROM_ID\" TEXT," + // 4: fromId
                "\"DB_AUTHOR_ID\" TEXT," + // 5: dbAuthorId
                "\"TO_ID\" TEXT," + // 6: toId
                "\"CONTENT\" TEXT," + // 7: content
                "\"LOCAL_KEY\" TEXT," + // 8: local_key
                "\"LOCAL_PATH\" TEXT," + // 9: localPath
                "\"TRANSLATE_STR\" TEXT," + // 10: translateStr
                "\"LOCAL_COVER_CONTENT_URI\" TEXT," + // 11: localCoverContentUri
                "\"LOCAL_COVER_PATH\" TEXT," + // 12: localCoverPath
                "\"SWITCH_STATUS\" INTEGER NOT NULL ," + // 13: switchStatus
                "\"LOCAL_CONTENT_URI\" TEXT," + // 14: localContentUri
                "\"REMAINING_MSG_NUM\" INTEGER NOT NULL ," + // 15: remainingMsgNum
                "\"REASON\" TEXT," + // 16: reason
                "\"SHOW_ALERT\" INTEGER NOT NULL ," + // 17: showAlert
                "\"TIPS\" TEXT," + // 18: tips
                "\"MSG_TYPE\" TEXT," + // 19: msgType
                "\"SEND_TIME\" INTEGER NOT NULL ," + // 20: sendTime
                "\"LATEST_MSG\" INTEGER NOT NULL ," + // 21: latestMsg
                "\"READ\" INTEGER NOT NULL );"); // 22: read
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(ChatItem entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity and gives it this DAO's session, which is
        // null when the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ChatItem entity) {
        // A null entity yields a null key instead of an exception; hasKey below has no such guard.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ChatItem entity) {
        // False means the entity has no id yet; the entity itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells the base class that loaded entities may be updated in place.
        return true;
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The result looks like SELECT T."_id",…,T0."_id",… FROM CHAT_ITEM T LEFT JOIN
            // CHAT_CONTENT_MODEL T0 ON T."CONTENT_ID"=T0."_id". The LEFT JOIN keeps chat items
            // whose CONTENT_ID is null or has no match, and their T0 columns come back NULL.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getChatContentModelDao().getAllColumns());
            builder.append(" FROM CHAT_ITEM T");
            builder.append(" LEFT JOIN CHAT_CONTENT_MODEL T0 ON T.\"CONTENT_ID\"=T0.\"_id\"");
            // The trailing space lets loadDeep append "WHERE " and queryDeep append its clause
            // directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }  
      
    protected ChatItem loadCurrentDeep(Cursor cursor, boolean lock) {
        // ChatItem occupies cursor columns 0..22, so offset becomes 23 and the content-model
        // columns are read from there on. The column order must match the two appendColumns calls
        // in getSelectDeep.
        ChatItem entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        ChatContentModel chatContentModel = loadCurrentOther(daoSession.getChatContentModelDao(), cursor, offset);
        entity.setContentModel(chatContentModel);

        return entity;    
    }

    public ChatItem loadDeep(Long key) {
        // Requires a single primary-key column. A null key returns null without running any query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds T."_id"=? and the key is bound as its decimal string, e.g. 42 becomes "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows returns null, and more than one row throws with the row count. The finally
            // block closes the cursor on every path, including the throw.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because this single-row read has not locked the identity scope
            // itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ChatItem objects. */
    public List<ChatItem> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count. This method does not close the cursor; the caller
        // owns it, and loadDeepAllAndCloseCursor is the variant that closes it.
        int count = cursor.getCount();
        List<ChatItem> list = new ArrayList<ChatItem>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, so each loadCurrentDeep call
            // passes lock=false instead of locking per row. reserveRoom(count) sizes the scope up
            // front. An empty cursor returns an empty list without taking the lock.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally so a failing row cannot leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }    
    
    protected List<ChatItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }    
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ChatItem> queryDeep(String where, String... selectionArg) {
        // where is appended right after the trailing space, so it must be empty or start with a
        // keyword such as WHERE or ORDER BY. Column names need the T. or T0. prefix because both
        // tables have _id. Example: queryDeep("WHERE T.\"CHAT_ID\"=?", "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ChatItem entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, SQLite's rowid is the id, so the new rowid is stored
        // straight into the entity.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a row where this entity's columns do not start at 0;
        // _id is at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public ChatItem readEntity(Cursor cursor, int offset) {
        // Offsets follow createTable's column order. Nullable columns are checked with isNull and
        // read into boxed types or Strings. NOT NULL columns are read directly. Booleans are
        // stored as integers, and any non-zero value becomes true, e.g. READ=1 gives read=true.
        ChatItem entity = new ChatItem(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // contentId
                cursor.getInt(offset + 2), // chatId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // index
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dbAuthorId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // toId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // local_key
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // localPath
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // translateStr
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // localCoverContentUri
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // localCoverPath
                cursor.getShort(offset + 13) != 0, // switchStatus
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // localContentUri
                cursor.getInt(offset + 15), // remainingMsgNum
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reason
                cursor.getShort(offset + 17) != 0, // showAlert
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tips
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // msgType
                cursor.getLong(offset + 20), // sendTime
                cursor.getShort(offset + 21) != 0, // latestMsg
                cursor.getShort(offset + 22) != 0 // read
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatItem entity, int offset) {
        // Same mapping as the constructor-based readEntity, but it overwrites every field of an
        // existing entity, including setting nullable ones back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChatId(cursor.getInt(offset + 2));
        entity.setIndex(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFromId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDbAuthorId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocal_key(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTranslateStr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocalCoverContentUri(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocalCoverPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSwitchStatus(cursor.getShort(offset + 13) != 0);
        entity.setLocalContentUri(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRemainingMsgNum(cursor.getInt(offset + 15));
        entity.setReason(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShowAlert(cursor.getShort(offset + 17) != 0);
        entity.setTips(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMsgType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSendTime(cursor.getLong(offset + 20));
        entity.setLatestMsg(cursor.getShort(offset + 21) != 0);
        entity.setRead(cursor.getShort(offset + 22) != 0);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatItem entity) {
        // Bindings persist on a reused statement. Without clearing, a null field, which is skipped
        // below, would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so the column at cursor offset n binds at n+1. A null id
            // stays unbound, so an insert gets a fresh rowid.
            stmt.bindLong(1, id);
        }

        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(2, contentId);
        }
        stmt.bindLong(3, entity.getChatId());

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(4, index);
        }

        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(5, fromId);
        }

        String dbAuthorId = entity.getDbAuthorId();
        if (dbAuthorId != null) {
            stmt.bindString(6, dbAuthorId);
        }

        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(7, toId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }

        String local_key = entity.getLocal_key();
        if (local_key != null) {
            stmt.bindString(9, local_key);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(10, localPath);
        }

        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(11, translateStr);
        }

        String localCoverContentUri = entity.getLocalCoverContentUri();
        if (localCoverContentUri != null) {
            stmt.bindString(12, localCoverContentUri);
        }

        String localCoverPath = entity.getLocalCoverPath();
        if (localCoverPath != null) {
            stmt.bindString(13, localCoverPath);
        }
        // Booleans are written as 1 or 0, which readEntity turns back with != 0.
        stmt.bindLong(14, entity.getSwitchStatus() ? 1L : 0L);

        String localContentUri = entity.getLocalContentUri();
        if (localContentUri != null) {
            stmt.bindString(15, localContentUri);
        }
        stmt.bindLong(16, entity.getRemainingMsgNum());

        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(17, reason);
        }
        stmt.bindLong(18, entity.getShowAlert() ? 1L : 0L);

        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(19, tips);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(20, msgType);
        }
        stmt.bindLong(21, entity.getSendTime());
        stmt.bindLong(22, entity.getLatestMsg() ? 1L : 0L);
        stmt.bindLong(23, entity.getRead() ? 1L : 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatItem entity) {
        // Same binding as the SQLiteStatement overload but through greenDAO's DatabaseStatement.
        // Both overloads must stay aligned with createTable and readEntity whenever a column
        // changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindLong(2, contentId);
        }
        stmt.bindLong(3, entity.getChatId());
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(4, index);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(5, fromId);
        }
 
        String dbAuthorId = entity.getDbAuthorId();
        if (dbAuthorId != null) {
            stmt.bindString(6, dbAuthorId);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(7, toId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        String local_key = entity.getLocal_key();
        if (local_key != null) {
            stmt.bindString(9, local_key);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(10, localPath);
        }
 
        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(11, translateStr);
        }
 
        String localCoverContentUri = entity.getLocalCoverContentUri();
        if (localCoverContentUri != null) {
            stmt.bindString(12, localCoverContentUri);
        }
 
        String localCoverPath = entity.getLocalCoverPath();
        if (localCoverPath != null) {
            stmt.bindString(13, localCoverPath);
        }
        stmt.bindLong(14, entity.getSwitchStatus() ? 1L: 0L);
 
        String localContentUri = entity.getLocalContentUri();
        if (localContentUri != null) {
            stmt.bindString(15, localContentUri);
        }
        stmt.bindLong(16, entity.getRemainingMsgNum());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(17, reason);
        }
        stmt.bindLong(18, entity.getShowAlert() ? 1L: 0L);
 
        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(19, tips);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(20, msgType);
        }
        stmt.bindLong(21, entity.getSendTime());
        stmt.bindLong(22, entity.getLatestMsg() ? 1L: 0L);
        stmt.bindLong(23, entity.getRead() ? 1L: 0L);
    }    


    /**
     * Each Property holds the ordinal used as cursor offset, the Java type, the field name, the
     * primary-key flag (true only for Id) and the column name. Ordinals must match createTable's
     * column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContentId = new Property(1, Long.class, "contentId", false, "CONTENT_ID");
        public final static Property ChatId = new Property(2, int.class, "chatId", false, "CHAT_ID");
        public final static Property Index = new Property(3, Long.class, "index", false, "INDEX");
        public final static Property FromId = new Property(4, String.class, "fromId", false, "FROM_ID");
        public final static Property DbAuthorId = new Property(5, String.class, "dbAuthorId", false, "DB_AUTHOR_ID");
        public final static Property ToId = new Property(6, String.class, "toId", false, "TO_ID");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Local_key = new Property(8, String.class, "local_key", false, "LOCAL_KEY");
        public final static Property LocalPath = new Property(9, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property TranslateStr = new Property(10, String.class, "translateStr", false, "TRANSLATE_STR");
        public final static Property LocalCoverContentUri = new Property(11, String.class, "localCoverContentUri", false, "LOCAL_COVER_CONTENT_URI");
        public final static Property LocalCoverPath = new Property(12, String.class, "localCoverPath", false, "LOCAL_COVER_PATH");
        public final static Property SwitchStatus = new Property(13, boolean.class, "switchStatus", false, "SWITCH_STATUS");
        public final static Property LocalContentUri = new Property(14, String.class, "localContentUri", false, "LOCAL_CONTENT_URI");
        public final static Property RemainingMsgNum = new Property(15, int.class, "remainingMsgNum", false, "REMAINING_MSG_NUM");
        public final static Property Reason = new Property(16, String.class, "reason", false, "REASON");
        public final static Property ShowAlert = new Property(17, boolean.class, "showAlert", false, "SHOW_ALERT");
        public final static Property Tips = new Property(18, String.class, "tips", false, "TIPS");
        public final static Property MsgType = new Property(19, String.class, "msgType", false, "MSG_TYPE");
        public final static Property SendTime = new Property(20, long.class, "sendTime", false, "SEND_TIME");
        public final static Property LatestMsg = new Property(21, boolean.class, "latestMsg", false, "LATEST_MSG");
        public final static Property Read = new Property(22, boolean.class, "read", false, "READ");
    }

}

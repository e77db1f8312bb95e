/*
 * Maps ChatContentModel objects to rows of CHAT_CONTENT_MODEL through the hooks greenDAO's
 * AbstractDao calls: bindValues on write, readKey and readEntity on read, updateKeyAfterInsert
 * after an insert. The row id is the key that CHAT_ITEM.CONTENT_ID refers to.
 * ChatItem.getContentModel loads a model from here by that key when an attached item's contentId
 * has changed. Seven columns in a fixed order are shared by the table definition, the bind
 * positions (one higher), the cursor positions and the Properties ordinals. COINS is NOT NULL and
 * maps to a primitive int; every other column besides the key is nullable text.
 */
package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_CONTENT_MODEL". ChatItemDao joins this table in its deep queries, on
 * CHAT_ITEM.CONTENT_ID = "_id".
 */
public class ChatContentModelDao extends AbstractDao<ChatContentModel, Long> {

    public static final String TABLENAME = "CHAT_CONTENT_MODEL";

    public ChatContentModelDao(DaoConfig config) {
        super(config);
    }

    public ChatContentModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS", so it can run
        // against a database that already has the table without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order fixes the cursor positions in readEntity, the ordinals in Properties and
        // the bind positions in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CONTENT_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"TEXT\" TEXT," + // 2: text
                "\"IMAGE_URL\" TEXT," + // 3: imageUrl
                "\"TRANSLATE_STR\" TEXT," + // 4: translateStr
                "\"COINS\" INTEGER NOT NULL ," + // 5: coins
                "\"PLAY_URL\" TEXT);"); // 6: playUrl
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CONTENT_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatContentModel entity) {
        // Cleared first, so a null field binds as NULL and not as the previous entity's value.
        stmt.clearBindings();

        // An id left unbound stays NULL after clearBindings, and an INTEGER PRIMARY KEY given NULL
        // on insert receives a new rowid from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }

        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(5, translateStr);
        }
        // coins is a primitive and is always bound; a model with no price set stores 0 rather than
        // NULL, so a text message reads back with coins 0.
        stmt.bindLong(6, entity.getCoins());

        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(7, playUrl);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatContentModel entity) {
        // Same bindings as the DatabaseStatement overload. The two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }

        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(5, translateStr);
        }
        stmt.bindLong(6, entity.getCoins());

        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(7, playUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every position when this entity's columns are not first in the cursor row,
        // as in ChatItemDao's joined deep queries, where these columns follow CHAT_ITEM's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ChatContentModel readEntity(Cursor cursor, int offset) {
        // The load call in ChatItem.getContentModel goes through AbstractDao to this method, so
        // changing a position here also changes what chat items show. isNull is checked first so a
        // NULL column gives null; coins, declared NOT NULL, is read directly.
        ChatContentModel entity = new ChatContentModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // translateStr
                cursor.getInt(offset + 5), // coins
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // playUrl
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatContentModel entity, int offset) {
        // Fills an existing entity instead of building one; positions must match the constructor
        // form above, and the two change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTranslateStr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoins(cursor.getInt(offset + 5));
        entity.setPlayUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatContentModel entity, long rowId) {
        // ChatItem.setContentModel copies the model's id into contentId. A model must therefore be
        // inserted, and have this id set, before it is attached, or the item stores a null
        // CONTENT_ID. For example, an insert that gives rowid 12 makes getId return 12, and a
        // following setContentModel makes contentId 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ChatContentModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ChatContentModel entity) {
        // A model is treated as stored only once it has an id, either after an insert or after a
        // read from the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows from an entity and not only insert
        // new ones.
        return true;
    }

    /**
     * Ordinals must match the column positions in createTable and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property TranslateStr = new Property(4, String.class, "translateStr", false, "TRANSLATE_STR");
        /**
         * int.class marks a primitive property, in line with COINS being NOT NULL and read with
         * getInt.
         */
        public final static Property Coins = new Property(5, int.class, "coins", false, "COINS");
        public final static Property PlayUrl = new Property(6, String.class, "playUrl", false, "PLAY_URL");
    }

}

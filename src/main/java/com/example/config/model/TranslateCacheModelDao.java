/*
 * Maps TranslateCacheModel objects to rows of a four-column SQLite table for greenDAO's
 * AbstractDao. AbstractDao calls the bindValues overloads to write an entity into a statement, and
 * calls readKey and readEntity to build entities from a cursor. createTable, the bind indices (1
 * to 4), the cursor offsets (0 to 3) and Properties all share one column order, so a new column
 * must go in at the same position in each. createTable must run before any other call touches the
 * table.
 */
package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.config.model.translate.TranslateCacheModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRANSLATE_CACHE_MODEL".
 */
public class TranslateCacheModelDao extends AbstractDao<TranslateCacheModel, Long> {

    /**
     * greenDAO's DaoConfig reads this constant by reflection to find the table, so the field name
     * must stay TABLENAME.
     */
    public static final String TABLENAME = "TRANSLATE_CACHE_MODEL";

    public TranslateCacheModelDao(DaoConfig config) {
        super(config);
    }

    public TranslateCacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table and its unique index on MSG_MD5. With that index,
     * insertOrReplace of a model without an id replaces the row of the same md5.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is set, the same prefix guards both the table and the index, so calling
        // createTable on an existing schema keeps its rows.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATE_CACHE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG\" TEXT," + // 1: msg
                "\"MSG_MD5\" TEXT," + // 2: msgMd5
                "\"TRANSLATE_STR\" TEXT);"); // 3: translateStr
        // A SQLite unique index lets several rows share a NULL MSG_MD5, so only non-null md5
        // values are kept unique.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRANSLATE_CACHE_MODEL_MSG_MD5 ON \"TRANSLATE_CACHE_MODEL\"" +
                " (\"MSG_MD5\" ASC);");
    }

    /**
     * Drops the underlying database table; its index goes with it.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATE_CACHE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslateCacheModel entity) {
        // The statement is reused between entities, and a slot that is not bound keeps its old
        // value, so the bindings are cleared first and a null field goes in as SQL NULL. Example:
        // after an entity with msg "a" is bound, the next entity with msg null writes NULL, not
        // "a".
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id, slot 1 stays NULL and SQLite gives the INTEGER PRIMARY KEY the next rowid on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(2, msg);
        }

        String msgMd5 = entity.getMsgMd5();
        if (msgMd5 != null) {
            stmt.bindString(3, msgMd5);
        }

        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(4, translateStr);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslateCacheModel entity) {
        // Same bindings as the DatabaseStatement overload. The two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(2, msg);
        }

        String msgMd5 = entity.getMsgMd5();
        if (msgMd5 != null) {
            stmt.bindString(3, msgMd5);
        }

        String translateStr = entity.getTranslateStr();
        if (translateStr != null) {
            stmt.bindString(4, translateStr);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the id is read at offset +
        // 0 whatever columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TranslateCacheModel readEntity(Cursor cursor, int offset) {
        TranslateCacheModel entity = new TranslateCacheModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgMd5
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // translateStr
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TranslateCacheModel entity, int offset) {
        // Fills an existing instance in place and overwrites every field, with null wherever a
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgMd5(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTranslateStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TranslateCacheModel entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so it is the rowid. Storing rowId in the entity lets a later
        // update or delete find the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TranslateCacheModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TranslateCacheModel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Ordinals must match the column positions in createTable and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg = new Property(1, String.class, "msg", false, "MSG");
        public final static Property MsgMd5 = new Property(2, String.class, "msgMd5", false, "MSG_MD5");
        public final static Property TranslateStr = new Property(3, String.class, "translateStr", false, "TRANSLATE_STR");
    }

}

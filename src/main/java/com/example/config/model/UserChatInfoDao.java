/*
 * Stores UserChatInfo objects in a two-column SQLite table for greenDAO's AbstractDao. One shared
 * StringListConverter turns the fe_data list into JSON text on the way in and back into a list on
 * the way out. createTable, the bind indices (1, 2), the cursor offsets (0, 1) and Properties all
 * follow the same column order. A null list is stored as SQL NULL and read back as null, while an
 * empty list round-trips as the text [] and comes back empty.
 */
package com.example.config.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_CHAT_INFO".
 */
public class UserChatInfoDao extends AbstractDao<UserChatInfo, Long> {

    /**
     * DaoConfig reads this field by reflection, as in the other DAOs, so the name TABLENAME must
     * stay.
     */
    public static final String TABLENAME = "USER_CHAT_INFO";

    /** Writes fe_data as text and reads it back; both directions go through it. */
    private final UserChatInfo.StringListConverter fe_dataConverter = new UserChatInfo.StringListConverter();

    public UserChatInfoDao(DaoConfig config) {
        super(config);
    }

    public UserChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_CHAT_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FE_DATA\" TEXT);"); // 1: fe_data
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CHAT_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserChatInfo entity) {
        // Cleared first because the reused statement would otherwise keep the previous entity's
        // fe_data text when this entity's list is null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        List<String> fe_data = entity.getFe_data();
        if (fe_data != null) {
            // The converter is called only on a non-null list. For example, the list
            // "12","12","40" is bound in column 2 as the text ["12","12","40"].
            stmt.bindString(2, fe_dataConverter.convertToDatabaseValue(fe_data));
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserChatInfo entity) {
        // Same bindings as the DatabaseStatement overload. The two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        List<String> fe_data = entity.getFe_data();
        if (fe_data != null) {
            stmt.bindString(2, fe_dataConverter.convertToDatabaseValue(fe_data));
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserChatInfo readEntity(Cursor cursor, int offset) {
        UserChatInfo entity = new UserChatInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : fe_dataConverter.convertToEntityProperty(cursor.getString(offset + 1)) // fe_data
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserChatInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFe_data(cursor.isNull(offset + 1) ? null : fe_dataConverter.convertToEntityProperty(cursor.getString(offset + 1)));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserChatInfo entity, long rowId) {
        // Writes SQLite's rowid, which _id aliases, back into the entity so the entity can be
        // updated afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserChatInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserChatInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Ordinals must match the column positions in createTable and readEntity. Fe_data is a
     * String column: queries on it compare the JSON text.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fe_data = new Property(1, String.class, "fe_data", false, "FE_DATA");
    }

}

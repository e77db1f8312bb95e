/*
 * Maps AuthorCache objects to rows of AUTHOR_CACHE through the hooks greenDAO's AbstractDao calls:
 * bindValues when a row is written, readKey and readEntity when a cursor row is read, and
 * updateKeyAfterInsert after an insert. The row id doubles as the entity key. An entity inserted
 * with a null id gets a rowid from SQLite, which is then copied back into the entity. Each text
 * column round-trips null as SQL NULL, while UPDATE_TIME is NOT NULL and maps to a primitive long.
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
 * DAO for table "AUTHOR_CACHE".
 */
public class AuthorCacheDao extends AbstractDao<AuthorCache, Long> {

    public static final String TABLENAME = "AUTHOR_CACHE";

    public AuthorCacheDao(DaoConfig config) {
        super(config);
    }

    public AuthorCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS", so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order fixes the cursor positions in readEntity, the ordinals in Properties and
        // the bind positions in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"AUTHOR_CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AUTHOR_ID\" TEXT," + // 1: authorId
                "\"URL\" TEXT," + // 2: url
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 3: updateTime
                "\"PATH\" TEXT);"); // 4: path
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTHOR_CACHE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AuthorCache entity) {
        // Cleared first, so a null field binds as NULL and not as the previous entity's value.
        stmt.clearBindings();

        // An id left unbound stays NULL after clearBindings, and an INTEGER PRIMARY KEY given NULL
        // on insert receives a new rowid from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(2, authorId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        // updateTime is a primitive and is always bound; an entity whose time was never set stores
        // 0, which the NOT NULL column accepts.
        stmt.bindLong(4, entity.getUpdateTime());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AuthorCache entity) {
        // Same bindings as the DatabaseStatement overload. The two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(2, authorId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getUpdateTime());

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every position when this entity's columns do not start the cursor row, so
        // index 0 here means "first column of this entity", not of the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AuthorCache readEntity(Cursor cursor, int offset) {
        // isNull is checked before each nullable read so that a NULL column gives null, not
        // whatever getLong or getString return for NULL; only updateTime, declared NOT NULL, is
        // read directly.
        AuthorCache entity = new AuthorCache(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // authorId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.getLong(offset + 3), // updateTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // path
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AuthorCache entity, int offset) {
        // Fills an existing entity rather than building a new one; positions must match the
        // constructor form above, and the two change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAuthorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AuthorCache entity, long rowId) {
        // rowId is the rowid SQLite assigned, or the id that was bound; storing it in the entity
        // lets a later update or delete find the same row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AuthorCache entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AuthorCache entity) {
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
        /**
         * The true flag marks the primary key, which greenDAO maps to SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AuthorId = new Property(1, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
    }

}

/*
 * greenDAO access layer for Channel, keyed by the string id. Four positions have to stay in step:
 * the Property ordinals, the column order in createTable, the 1-based bind indices, and the cursor
 * offsets 0 to 3. bindValues writes an entity for insert or update. readEntity and readKey turn
 * cursor rows back into objects.
 */
package com.gartedor.free2017.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "channel".
 */
public class ChannelDao extends AbstractDao<Channel, String> {

    public static final String TABLENAME = "channel";

    /**
     * Properties of entity Channel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal and matches the cursor offset. The boolean
         * marks the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Ctype = new Property(3, int.class, "ctype", false, "CTYPE");
    }


    public ChannelDao(DaoConfig config) {
        super(config);
    }

    public ChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The ID column is TEXT PRIMARY KEY NOT NULL, so a Channel with a null id cannot be
        // inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"channel\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"CTYPE\" INTEGER NOT NULL );"); // 3: ctype
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"channel\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Channel entity) {
        // Clears leftovers from the previous row. A null id or name is then simply not bound and
        // goes in as SQL NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // type and ctype are primitives, so they are always bound. This matches their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCtype());
    }

    /**
     * Same binding as the SQLiteStatement overload, for greenDAO's statement wrapper. Both
     * overloads must be edited together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Channel entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCtype());
    }

    @Override
    protected final String updateKeyAfterInsert(Channel entity, long rowId) {
        // The key is the string id set by the caller. The SQLite rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(Channel entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Channel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * offset is the cursor index where this entity's columns start, so the same code works when
     * they are not first.
     */
    @Override
    public Channel readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull first. The int columns are declared NOT
        // NULL and read directly.
        Channel entity = new Channel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // type
            cursor.getInt(offset + 3) // ctype
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Channel entity, int offset) {
        // Overwrites every field of an existing object instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setCtype(cursor.getInt(offset + 3));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}

/*
 * Maps Duanzi objects to rows of the duanzi SQLite table for greenDAO. Properties gives each
 * column its index, Java type and SQL name, and createTable and dropTable issue the DDL. Saving
 * goes through bindValues, which writes the 14 columns in that index order and turns author,
 * images and video into TEXT through the three converters. Loading goes through the readEntity
 * methods, which read the same columns from a cursor offset and convert the TEXT back. The string
 * id is both the DAO key and the primary key, so it must be set before insert.
 */
package com.gartedor.free2017.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.gartedor.free2017.data.database.converter.ImageListConverter;
import com.gartedor.free2017.data.database.converter.UserConverter;
import com.gartedor.free2017.data.database.converter.VideoConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;

/**
 * DAO for table "duanzi".
 */
public class DuanziDao extends AbstractDao<Duanzi, String> {

    public static final String TABLENAME = "duanzi";

    /**
     * Properties of entity Duanzi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column indices here, the DDL order, the 1-based bind positions and the offsets in
         * readEntity must all agree. The true argument marks Id as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * Author, Images and Video are declared String because the columns hold the converters'
         * text form, not the objects.
         */
        public final static Property Author = new Property(4, String.class, "author", false, "AUTHOR");
        public final static Property Images = new Property(5, String.class, "images", false, "IMAGES");
        public final static Property Video = new Property(6, String.class, "video", false, "VIDEO");
        public final static Property Likecnt = new Property(7, int.class, "likecnt", false, "LIKECNT");
        public final static Property Cmcount = new Property(8, int.class, "cmcount", false, "CMCOUNT");
        public final static Property Liked = new Property(9, int.class, "liked", false, "LIKED");
        public final static Property Shoucang = new Property(10, int.class, "shoucang", false, "SHOUCANG");
        public final static Property TopicId = new Property(11, String.class, "topicId", false, "TOPIC_ID");
        public final static Property TopicName = new Property(12, String.class, "topicName", false, "TOPIC_NAME");
        public final static Property Wallpaper = new Property(13, int.class, "wallpaper", false, "WALLPAPER");
    }

    /**
     * One converter of each kind per DAO, shared by both bindValues methods and both readEntity
     * methods.
     */
    private final UserConverter authorConverter = new UserConverter();
    private final ImageListConverter imagesConverter = new ImageListConverter();
    private final VideoConverter videoConverter = new VideoConverter();

    public DuanziDao(DaoConfig config) {
        super(config);
    }

    public DuanziDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, an existing table is left as it is instead of making the statement
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"duanzi\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"CONTENT\" TEXT," + // 3: content
                "\"AUTHOR\" TEXT," + // 4: author
                "\"IMAGES\" TEXT," + // 5: images
                "\"VIDEO\" TEXT," + // 6: video
                "\"LIKECNT\" INTEGER NOT NULL ," + // 7: likecnt
                "\"CMCOUNT\" INTEGER NOT NULL ," + // 8: cmcount
                "\"LIKED\" INTEGER NOT NULL ," + // 9: liked
                "\"SHOUCANG\" INTEGER NOT NULL ," + // 10: shoucang
                "\"TOPIC_ID\" TEXT," + // 11: topicId
                "\"TOPIC_NAME\" TEXT," + // 12: topicName
                "\"WALLPAPER\" INTEGER NOT NULL );"); // 13: wallpaper
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"duanzi\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Duanzi entity) {
        // The statement is reused, and a null field binds nothing, so without clearing it would
        // keep the previous entity's value. Cleared parameters bind as SQL NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the Property index: Id (index 0) binds at 1
            // and Wallpaper (index 13) binds at 14.
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        User author = entity.getAuthor();
        if (author != null) {
            // The user is stored as the converter's string. A null author leaves column 5 NULL,
            // which readEntity turns back into null.
            stmt.bindString(5, authorConverter.convertToDatabaseValue(author));
        }

        ArrayList<Image> images = entity.getImages();
        if (images != null) {
            stmt.bindString(6, imagesConverter.convertToDatabaseValue(images));
        }

        Video video = entity.getVideo();
        if (video != null) {
            stmt.bindString(7, videoConverter.convertToDatabaseValue(video));
        }
        stmt.bindLong(8, entity.getLikecnt());
        stmt.bindLong(9, entity.getCmcount());
        stmt.bindLong(10, entity.getLiked());
        // The raw int is bound, so whatever value the field holds is stored as it is.
        stmt.bindLong(11, entity.getShoucang());

        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(12, topicId);
        }

        String topicName = entity.getTopicName();
        if (topicName != null) {
            stmt.bindString(13, topicName);
        }
        stmt.bindLong(14, entity.getWallpaper());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Duanzi entity) {
        // Same binding as the SQLiteStatement version above, for greenDAO's Database statement
        // wrapper. A change to one method must be made to the other as well.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        User author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(5, authorConverter.convertToDatabaseValue(author));
        }

        ArrayList<Image> images = entity.getImages();
        if (images != null) {
            stmt.bindString(6, imagesConverter.convertToDatabaseValue(images));
        }

        Video video = entity.getVideo();
        if (video != null) {
            stmt.bindString(7, videoConverter.convertToDatabaseValue(video));
        }
        stmt.bindLong(8, entity.getLikecnt());
        stmt.bindLong(9, entity.getCmcount());
        stmt.bindLong(10, entity.getLiked());
        stmt.bindLong(11, entity.getShoucang());

        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(12, topicId);
        }

        String topicName = entity.getTopicName();
        if (topicName != null) {
            stmt.bindString(13, topicName);
        }
        stmt.bindLong(14, entity.getWallpaper());
    }

    @Override
    protected final String updateKeyAfterInsert(Duanzi entity, long rowId) {
        // Returns the entity's own id and ignores rowId, because the key is the TEXT id and not
        // SQLite's rowid.
        return entity.getId();
    }

    @Override
    public String getKey(Duanzi entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Duanzi entity) {
        // Unlike getKey, this reads entity directly, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Duanzi readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and column k is read at
        // offset + k. NULL TEXT columns become null, and author, images and video are rebuilt by
        // the converters.
        Duanzi entity = new Duanzi( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.getLong(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : authorConverter.convertToEntityProperty(cursor.getString(offset + 4)), // author
            cursor.isNull(offset + 5) ? null : imagesConverter.convertToEntityProperty(cursor.getString(offset + 5)), // images
            cursor.isNull(offset + 6) ? null : videoConverter.convertToEntityProperty(cursor.getString(offset + 6)), // video
            cursor.getInt(offset + 7), // likecnt
            cursor.getInt(offset + 8), // cmcount
            cursor.getInt(offset + 9), // liked
            cursor.getInt(offset + 10), // shoucang
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // topicId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // topicName
            cursor.getInt(offset + 13) // wallpaper
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Duanzi entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthor(cursor.isNull(offset + 4) ? null : authorConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setImages(cursor.isNull(offset + 5) ? null : imagesConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setVideo(cursor.isNull(offset + 6) ? null : videoConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setLikecnt(cursor.getInt(offset + 7));
        entity.setCmcount(cursor.getInt(offset + 8));
        entity.setLiked(cursor.getInt(offset + 9));
        // SHOUCANG goes through setShoucang(boolean), so a stored 1 stays 1 and any other stored
        // value becomes 0. The other int columns are copied as read.
        entity.setShoucang(cursor.getInt(offset + 10) == 1);
        entity.setTopicId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTopicName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWallpaper(cursor.getInt(offset + 13));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 from the same offset, matching Properties.Id.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}

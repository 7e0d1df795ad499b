/*
 * Maps Draft objects to DRAFT rows for greenDAO. DaoMaster.DevOpenHelper calls createTable and
 * dropTable; the other methods are callbacks AbstractDao invokes. bindValues fills statements,
 * readKey and readEntity rebuild Drafts from cursors, and updateKeyAfterInsert keeps the entity's
 * id equal to its row id. The column order in Properties, createTable, the bind indexes and the
 * cursor offsets must stay the same.
 */
package jp.solvolin.blog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table DRAFT. Its columns, in this order: _id, subject, textbody, blog_id, category_id,
 * article_id, date (epoch milliseconds).
 */
public class DraftDao extends AbstractDao<Draft, Long> {

    public static final String TABLENAME = "DRAFT";

    /**
     * Properties of entity Draft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, the same one readEntity adds to the cursor
         * offset; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Subject = new Property(1, String.class, "subject", false, "subject");
        public final static Property Textbody = new Property(2, String.class, "textbody", false, "textbody");
        public final static Property Blog_id = new Property(3, String.class, "blog_id", false, "blog_id");
        public final static Property Category_id = new Property(4, String.class, "category_id", false, "category_id");
        public final static Property Article_id = new Property(5, String.class, "article_id", false, "article_id");
        public final static Property Date = new Property(6, Date.class, "date", false, "date");
    }

    public DraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, as DevOpenHelper passes it, creating over an existing table
        // fails with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is the SQLite rowid, so an insert with no bound id gets a
        // fresh one.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" //
                + "'_id' INTEGER PRIMARY KEY ," // 0: id
                + "'subject' TEXT," // 1: subject
                + "'textbody' TEXT," // 2: textbody
                + "'blog_id' TEXT," // 3: blog_id
                + "'category_id' TEXT," // 4: category_id
                + "'article_id' TEXT," // 5: article_id
                + "'date' INTEGER);"); // 6: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Draft entity) {
        // Clears any bindings left on the statement, so a null field here cannot carry a value
        // from an earlier entity.
        stmt.clearBindings();
        // Null values stay unbound, so they are stored as NULL.
        if (entity.id != null) stmt.bindLong(1, entity.id);
        if (entity.subject != null) stmt.bindString(2, entity.subject);
        if (entity.textbody != null) stmt.bindString(3, entity.textbody);
        if (entity.blog_id != null) stmt.bindString(4, entity.blog_id);
        if (entity.category_id != null) stmt.bindString(5, entity.category_id);
        if (entity.article_id != null) stmt.bindString(6, entity.article_id);
        // Stored as getTime() and rebuilt by readEntity with new Date(long), so a date keeps its
        // millisecond value.
        if (entity.date != null) stmt.bindLong(7, entity.date.getTime());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id reads as null
        // rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Draft readEntity(Cursor cursor, int offset) {
        // Starts from an all-null Draft and lets the three-argument readEntity set every field.
        Draft entity = new Draft(null, null, null, null, null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Draft entity, int offset) {
        // Each column is read at offset plus its ordinal, e.g. with offset 0 the date is at index
        // 6; a NULL column always gives a null field.
        entity.id = readKey(cursor, offset);
        entity.subject = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.textbody = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.blog_id = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.category_id = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.article_id = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.date = cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(Draft entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a later update or delete of
        // the same object targets that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(Draft entity) {
        // A null entity and a Draft not yet inserted both give a null key.
        return (entity != null) ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

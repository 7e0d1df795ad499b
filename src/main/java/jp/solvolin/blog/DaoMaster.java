/*
 * Wires the DRAFT schema into greenDAO. DevOpenHelper creates or rebuilds the table through
 * DraftDao's static methods. A DaoMaster built on the opened database registers DraftDao, so every
 * DaoSession it hands out shares one config map. The database must be opened first, then the
 * master built, then sessions taken.
 */
package jp.solvolin.blog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and opens sessions on one database.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed both to SQLiteOpenHelper and to the master; raising it makes DevOpenHelper run
     * onUpgrade the next time a database stored at a lower version is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates the DRAFT table on a new database; an upgrade drops and recreates it, so saved drafts
     * are lost then.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DraftDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS lets the upgrade go on even when the table is absent; onCreate then builds
            // the current layout.
            DraftDao.dropTable(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Without this registration, sessions from newSession would carry no config for DraftDao.
        registerDaoClass(DraftDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}

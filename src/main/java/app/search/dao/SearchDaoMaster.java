/*
 * Entry point of a greenDAO schema that holds the search history table. A helper opens or creates
 * the database file, and the master wraps that database and registers the DAO class. It then hands
 * out sessions that carry the per-DAO configuration. openSession runs this whole chain in one
 * call. Bumping SCHEMA_VERSION makes the open helper drop the table and recreate it, which
 * discards all stored rows.
 */
package app.search.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privetor.yourcar.dao.db.SearchHistoryDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class SearchDaoMaster extends AbstractDaoMaster {
    /** Creates underlying database table using DAOs. */
    public static void createTables(Database db, boolean ifNotExists) {
        SearchHistoryDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropTables(Database db, boolean ifExists) {
        SearchHistoryDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it supplies onCreate only; subclasses decide how onUpgrade behaves.
     */
    public static abstract class SearchDbCreateHelper extends DatabaseOpenHelper {
        public SearchDbCreateHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SearchDbCreateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false means CREATE without IF NOT EXISTS, which is correct here because
            // onCreate runs only for a fresh database.
            createTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class SearchDbOpenHelper extends SearchDbCreateHelper {
        public SearchDbOpenHelper(Context context, String name) {
            super(context, name);
        }

        public SearchDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so the upgrade does not fail when the table is absent, then
            // onCreate rebuilds it empty; no rows survive a version change.
            dropTables(db, true);
            onCreate(db);
        }
    }

    public SearchDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public SearchDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap with the SearchHistoryDao entry that SearchDaoSession
        // looks up; without it, session construction would find no config.
        registerDaoClass(SearchHistoryDao.class);
    }

    @Override
    public SearchDaoSession newSession() {
        // The default session uses Session identity scope, so entities loaded twice by key within
        // one session are the same object.
        return new SearchDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public SearchDaoSession newSession(IdentityScopeType type) {
        return new SearchDaoSession(db, type, daoConfigMap);
    }

    /**
     * Builds a new open helper and master on every call, so each call yields a separate session
     * over a writable database.
     */
    public static SearchDaoSession openSession(Context context, String name) {
        Database db = new SearchDbOpenHelper(context, name).getWritableDb();
        return new SearchDaoMaster(db).newSession();
    }

    /** Schema version of the database. */
    public static final int SCHEMA_VERSION = 1;
}

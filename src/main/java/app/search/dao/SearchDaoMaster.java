package app.search.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privetor.yourcar.dao.db.SearchHistoryDao;

import n.a.b.m.f_2;
import n.a.b.n.d_2;

/**
 * Session factory for the search history schema, which holds only the SearchHistoryDao table.
 */
public class SearchDaoMaster extends n.a.b.b_2 {
    /** Creates underlying database table using DAOs. */
    public static void createTables(n.a.b.m.a db, boolean ifNotExists) {
        SearchHistoryDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropTables(n.a.b.m.a db, boolean ifExists) {
        SearchHistoryDao.dropTable(db, ifExists);
    }
    
    /**
     * Creates the tables on first open; subclasses decide what an upgrade does.
     */
    public static abstract class SearchDbCreateHelper extends n.a.b.m.b_2 {
        public SearchDbCreateHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SearchDbCreateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(n.a.b.m.a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False because on first creation the table cannot exist yet, so a plain create is
            // expected to succeed.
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
        public void a(n.a.b.m.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // True so a missing table does not fail the drop before the recreate below.
            dropTables(db, true);
            a(db);
        }
    }

    public SearchDaoMaster(SQLiteDatabase db) {
        this(new f_2(db));
    }

    public SearchDaoMaster(n.a.b.m.a db) {
        super(db, SCHEMA_VERSION);
        // The DAO must be registered here, or the session constructor finds no config for
        // SearchHistoryDao.
        a(SearchHistoryDao.class);
    }

    @Override
    public SearchDaoSession c() {
        return new SearchDaoSession(a_4, d_2.Session, c);
    }

    @Override
    public SearchDaoSession a(d_2 type) {
        return new SearchDaoSession(a_4, type, c);
    }

    /**
     * Opens the database with SearchDbOpenHelper, so an older schema on disk is wiped during this
     * call.
     */
    public static SearchDaoSession openSession(Context context, String name) {
        n.a.b.m.a db = new SearchDbOpenHelper(context, name).t();
        return new SearchDaoMaster(db).c();
    }

    /** Schema version of the database. */
    public static final int SCHEMA_VERSION = 1;
}

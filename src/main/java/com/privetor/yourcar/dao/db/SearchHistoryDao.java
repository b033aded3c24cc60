/*
 * Maps SearchRecord entities to rows of the SEARCH_HISTORY SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. The two bindValues overloads write an
 * entity's eight fields into positional statement parameters, and the readEntity overloads and
 * readKey read them back from a cursor row. Properties ordinal, cursor column and bind index
 * follow one order: column k is read at offset+k and bound at parameter k+1. After an insert,
 * updateKeyAfterInsert copies the generated row id into the entity, and getKey and hasKey later
 * report it.
 */
package com.privetor.yourcar.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.search.model.SearchRecord;
import app.search.dao.SearchDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_HISTORY".
 */
public class SearchHistoryDao extends AbstractDao<SearchRecord, Long> {

    /**
     * The SQL in createTable and dropTable writes the table name literally rather than using this
     * constant.
     */
    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchRecord.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which has to match its column position in
         * createTable and in the cursor reads; the true flag marks _id as the primary key.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property brandIdProperty = new Property(1, String.class, "brandId", false, "BRAND_ID");
        public final static Property brandNameProperty = new Property(2, String.class, "brandName", false, "BRAND_NAME");
        public final static Property seriesIdProperty = new Property(3, String.class, "seriesId", false, "SERIES_ID");
        public final static Property seriesNameProperty = new Property(4, String.class, "seriesName", false, "SERIES_NAME");
        public final static Property modelIdProperty = new Property(5, String.class, "modelId", false, "MODEL_ID");
        public final static Property modelNameProperty = new Property(6, String.class, "modelName", false, "MODEL_NAME");
        public final static Property titleProperty = new Property(7, String.class, "title", false, "TITLE");
    }


    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }

    public SearchHistoryDao(DaoConfig config, SearchDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the unique index, so with ifNotExists true a
        // repeat call leaves an existing table and index in place instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TITLE carries a unique index, so a plain insert of a second row with the same non-null
        // title fails with a constraint error, while SQLite still allows many NULL titles; _id is
        // INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the row id and is generated when left
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BRAND_ID\" TEXT," + // 1: brandId
                "\"BRAND_NAME\" TEXT," + // 2: brandName
                "\"SERIES_ID\" TEXT," + // 3: seriesId
                "\"SERIES_NAME\" TEXT," + // 4: seriesName
                "\"MODEL_ID\" TEXT," + // 5: modelId
                "\"MODEL_NAME\" TEXT," + // 6: modelName
                "\"TITLE\" TEXT);"); // 7: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SEARCH_HISTORY_TITLE" +
                " ON \"SEARCH_HISTORY\" (\"TITLE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes IDX_SEARCH_HISTORY_TITLE; with ifExists
        // false, a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, SearchRecord entity) {
        // The statement can be reused and a null field is simply not bound, so only this clear
        // turns it into SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite assigns the next AUTOINCREMENT value on insert.
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Getters map to columns by position, not by name: keyword goes to BRAND_ID, brand to
        // BRAND_NAME, series to SERIES_ID, model to SERIES_NAME, region to MODEL_ID, source to
        // MODEL_NAME and extra to TITLE.
        String brandId = entity.getKeyword();
        if (brandId != null) {
            stmt.bindString(2, brandId);
        }
 
        String brandName = entity.getBrand();
        if (brandName != null) {
            stmt.bindString(3, brandName);
        }
 
        String seriesId = entity.getSeries();
        if (seriesId != null) {
            stmt.bindString(4, seriesId);
        }
 
        String seriesName = entity.getModel();
        if (seriesName != null) {
            stmt.bindString(5, seriesName);
        }
 
        String modelId = entity.getRegion();
        if (modelId != null) {
            stmt.bindString(6, modelId);
        }
 
        String modelName = entity.getSource();
        if (modelName != null) {
            stmt.bindString(7, modelName);
        }
 
        String title = entity.getExtra();
        if (title != null) {
            stmt.bindString(8, title);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, SearchRecord entity) {
        // Same order and null handling as the DatabaseStatement overload; the two have to change
        // together.
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String brandId = entity.getKeyword();
        if (brandId != null) {
            stmt.bindString(2, brandId);
        }
 
        String brandName = entity.getBrand();
        if (brandName != null) {
            stmt.bindString(3, brandName);
        }
 
        String seriesId = entity.getSeries();
        if (seriesId != null) {
            stmt.bindString(4, seriesId);
        }
 
        String seriesName = entity.getModel();
        if (seriesName != null) {
            stmt.bindString(5, seriesName);
        }
 
        String modelId = entity.getRegion();
        if (modelId != null) {
            stmt.bindString(6, modelId);
        }
 
        String modelName = entity.getSource();
        if (modelName != null) {
            stmt.bindString(7, modelName);
        }
 
        String title = entity.getExtra();
        if (title != null) {
            stmt.bindString(8, title);
        }
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, so _id is read at
        // offset+0; a NULL id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SearchRecord readEntity(Cursor cursor, int offset) {
        SearchRecord entity = new SearchRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // brandId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // brandName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // seriesId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // seriesName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // modelId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // modelName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchRecord entity, int offset) {
        // Uses the same position-to-field mapping as bindValues, so column 1 fills keyword and
        // column 7 fills extra; a NULL column sets its field to null.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBrand(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSeries(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRegion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtra(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(SearchRecord entity, long rowId) {
        // rowId equals _id because that column is INTEGER PRIMARY KEY; writing it back gives the
        // entity the key used for later updates and deletes.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchRecord entity) {
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchRecord entity) {
        // Unlike getKey, this reads the entity directly, so it needs a non-null argument; a record
        // with a null id counts as having no key.
        return entity.getRecordId() != null;
    }

}

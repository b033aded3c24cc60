package app.search.dao;

import app.search.model.SearchRecord;

import com.privetor.yourcar.dao.db.SearchHistoryDao;

import java.util.Map;

import n.a.b.c_2;
import n.a.b.n.d_2;

public class SearchDaoSession extends c_2 {

    public final n.a.b.o.a searchHistoryDaoConfig;

    public final SearchHistoryDao searchHistoryDao;

    public SearchDaoSession(n.a.b.m.a db, d_2 type, Map<Class<? extends n.a.b.a<?, ?>>, n.a.b.o.a>  daoConfigMap) {
        super(db);

        // Each session clones the shared config so its identity scope is not shared with other
        // sessions.
        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.a(type);

        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);

        // Binds SearchRecord to this DAO so entity operations on the session reach the search
        // history table.
        a(SearchRecord.class, searchHistoryDao);
    }
    
    /**
     * Clears only this session's cached entities; rows in the database stay.
     */
    public void clearIdentityScope(){
        searchHistoryDaoConfig.a();
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

}

/*
 * Per-session container for the search history DAO. It copies the DAO configuration from the
 * master's map, sets up an identity scope of the requested type on that copy, and builds the DAO
 * against it. It then registers the DAO for the SearchRecord entity so generic session operations
 * reach it.
 */
package app.search.dao;

import app.search.model.SearchRecord;

import com.privetor.yourcar.dao.db.SearchHistoryDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class SearchDaoSession extends AbstractDaoSession {

    public final DaoConfig searchHistoryDaoConfig;

    public final SearchHistoryDao searchHistoryDao;

    public SearchDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>  daoConfigMap) {
        super(db);

        // Cloning gives each session its own config and identity scope; if the map has no
        // SearchHistoryDao entry, calling clone on the null result throws NullPointerException.
        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);

        // Maps the SearchRecord entity class to this DAO, so session-level insert, load and delete
        // calls for SearchRecord are routed here.
        registerDao(SearchRecord.class, searchHistoryDao);
    }
    
    /**
     * Empties this session's identity scope, so later loads read fresh objects from the database
     * instead of cached ones.
     */
    public void clearIdentityScope(){
        searchHistoryDaoConfig.clearIdentityScope();
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

}

package com.privetor.yourcar.widgets.car_select

import app.search.model.SearchRecord
import com.privetor.yourcar.YourCarApp

/**
 * 车型搜索历史(greenDAO 的 SEARCH_HISTORY 表)
 */
fun appRouter(): SearchHistory = SearchHistory

object SearchHistory {
    private val dao get() = YourCarApp.getInstance().daoSession.searchHistoryDao

    fun getDatabase(): SearchHistory = this

    fun searchRecordDao(): SearchHistory = this

    fun getAll(): List<SearchRecord> = dao.loadAll()

    fun clearAll() = dao.deleteAll()

    fun saveRecord(record: SearchRecord) {
        dao.insert(record)
    }
}

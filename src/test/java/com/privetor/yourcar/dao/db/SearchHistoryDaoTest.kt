/*
 * Checks SearchHistoryDao on a database opened per test. A stored SearchRecord reads back field
 * for field, and two records that differ only in series are both kept.
 */
package com.privetor.yourcar.dao.db

import org.robolectric.RuntimeEnvironment
import app.search.dao.SearchDaoMaster
import app.search.model.SearchRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchHistoryDaoTest {

    private fun dao(): SearchHistoryDao {
        val db = SearchDaoMaster.SearchDbOpenHelper(RuntimeEnvironment.getApplication(), null).writableDb
        return SearchDaoMaster(db).newSession().searchHistoryDao
    }

    /**
     * The id is left null for the database to assign; the other seven values fill keyword, brand,
     * series, model, region, source and extra, in that order.
     */
    private fun record(series: String, title: String) =
            SearchRecord(null, "b1", "奥迪", series, "A4L", "m1", "model", title)

    @Test
    fun savedRecordReadsBackFieldForField() {
        val dao = dao()
        dao.insert(record("s1", "奥迪 A4L"))
        // detachAll drops the instances the DAO holds, so loadAll builds the record from the
        // stored row.
        dao.detachAll()
        val read = dao.loadAll().single()
        assertEquals(listOf("b1", "奥迪", "s1", "A4L", "m1", "model", "奥迪 A4L"),
                listOf(read.keyword, read.brand, read.series, read.model, read.region, read.source, read.extra))
    }

    @Test
    fun twoSeriesOfOneBrandAreBothKept() {
        val dao = dao()
        dao.insert(record("s1", "奥迪 A4L"))
        dao.insert(record("s2", "奥迪 Q5"))
        assertEquals(2, dao.count())
    }
}

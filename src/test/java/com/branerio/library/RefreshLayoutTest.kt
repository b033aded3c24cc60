/*
 * Checks a RefreshLayout over a SimpleListAdapter with a page size of two. A full first page
 * allows one load-more request, a short page ends paging, and an empty or failed first page shows
 * its own view. JUnit makes a new instance per test, so each test gets a fresh layout and adapter.
 */
package com.branerio.library

import android.view.View
import app.list.adapter.SimpleListAdapter
import com.privetor.yourcar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RefreshLayoutTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val adapter = SimpleListAdapter<String>(ctx).setItemLayoutId(android.R.layout.simple_list_item_1)
        .setItemBinder { h, s -> h.setText(android.R.id.text1, s) }
    private val layout = RefreshLayout(ctx).setPageSize(2).setAdapter(adapter)

    @Test
    fun pagesFollowOnlyAFullPageAndTheFooterRowStaysLast() {
        var refreshed = 0
        var asked = 0
        layout.setOnRefreshListener { refreshed++ }.setOnLoadMoreListener { asked++ }
        layout.autoRefresh()
        assertEquals(1, refreshed)
        assertTrue(layout.swipeRefreshLayout.isRefreshing)

        layout.setData(mutableListOf("a", "b"))
        assertFalse(layout.swipeRefreshLayout.isRefreshing)
        // Two items plus the footer row: the adapter counts one row more than the list holds.
        assertEquals(3, adapter.itemCount)
        layout.loadMore()
        // The second call comes while the first still waits for data, so the listener runs only
        // once.
        layout.loadMore()
        assertEquals(1, asked)
        // One item is fewer than the page size of two, so paging stops: the footer shows its end
        // text and a later loadMore asks nothing.
        layout.appendData(listOf("c"))
        assertEquals(listOf("a", "b", "c"), layout.list)
        assertEquals(4, adapter.itemCount)
        assertEquals("没有更多了", layout.footerLayout.textView.text.toString())
        layout.loadMore()
        assertEquals(1, asked)
    }

    @Test
    fun emptyAndFailedFirstPagesShowTheirViews() {
        val empty = View(ctx)
        layout.setEmptyView(empty)
        // read-only, as FindFragment passes it when the page holds no moments
        layout.setData(emptyList<String>())
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, layout.errorView.visibility)

        layout.showError()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, layout.errorView.visibility)
        var refreshed = 0
        layout.setOnRefreshListener { refreshed++ }
        layout.errorView.findViewById<View>(R.id.reload).performClick()
        assertEquals(1, refreshed)
        assertEquals(View.GONE, layout.errorView.visibility)
    }
}

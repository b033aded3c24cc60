/*
 * Checks the ListView-based RefreshLayout with a page size of two. It covers the footer's idle,
 * loading and end text, the no-data and bad-network views for an empty or failed first page, and
 * swapping in a custom footer. It also checks that scroll events still reach the caller's listener
 * when load-more is off, and that no-data layouts keep attributes given at construction.
 */
package com.peldevia.viewlibrary.refresh

import android.view.View
import android.widget.AbsListView
import app.list.adapter.SimpleListViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshLayoutTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val layout = RefreshLayout(ctx).setPageSize(2)
        .setAdapter(SimpleListViewAdapter<String>(ctx, mutableListOf<String>(), android.R.layout.simple_list_item_1)
            .setItemBinder { h, s -> h.setText(android.R.id.text1, s) })
    /**
     * The cast holds for the layout's default footer; the tests below read its textView and row.
     */
    private val footer = layout.footerLayout as FooterLoadingLayout

    @Test
    fun aFullPageExpectsMoreAndAShortPageEndsPaging() {
        var asked = 0
        layout.setOnLoadMoreListener { asked++ }
        layout.setData(mutableListOf("a", "b"))
        assertTrue(layout.hasMore)
        assertEquals("上拉加载更多", footer.textView.text.toString())

        layout.loadMore()
        assertEquals(1, asked)
        assertEquals("加载中…", footer.textView.text.toString())
        // A page of one, below the page size of two, clears hasMore, so the later loadMore never
        // reaches the listener.
        layout.appendData(listOf("c"))
        assertFalse(layout.hasMore)
        assertEquals(3, layout.list.size)
        assertEquals("没有更多了", footer.textView.text.toString())
        layout.loadMore()
        assertEquals(1, asked)
    }

    @Test
    fun anEmptyFirstPageShowsTheNoDataViewAndAFailedOneTheBadNetworkView() {
        val mine = SimpleNoDataLayout(ctx)
        mine.setText("没有消息")
        layout.setNoDataLayout(mine)
        layout.setData(mutableListOf<String>())
        assertEquals(View.VISIBLE, mine.visibility)
        // The no-data view is added into the refresh layout itself, and the footer row hides while
        // there is nothing to page.
        assertEquals(layout, mine.parent)
        assertEquals(View.GONE, footer.row.visibility)

        layout.onRequestFailed()
        assertEquals(View.GONE, mine.visibility)
        assertEquals(View.VISIBLE, layout.badNetworkView.visibility)
    }

    @Test
    fun aCustomFooterTakesTheOldOnesPlaceInTheList() {
        val mine = FooterLoadingLayout(ctx)
        layout.setFooterLayout(mine)
        layout.setData(mutableListOf("a", "b"))
        // Only the new footer's view is among the list's footers, so the old one was removed, and
        // the new footer shows the idle text after a full page.
        assertEquals(listOf(mine.footerView), shadowOf(layout.listView).footerViews)
        assertEquals("上拉加载更多", mine.textView.text.toString())
    }

    @Test
    fun withLoadMoreOffTheCallersScrollListenerStillHearsTheList() {
        var state = -1
        layout.setLoadMoreEnabled(false).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(v: AbsListView?, first: Int, visible: Int, total: Int) {}
            override fun onScrollStateChanged(v: AbsListView?, s: Int) { state = s }
        })
        layout.setData(mutableListOf("a"))
        // The state is fired through whatever listener the ListView actually holds, so it reaches
        // the caller only if the layout hands it on.
        shadowOf(layout.listView).onScrollListener.onScrollStateChanged(layout.listView, AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        assertEquals(AbsListView.OnScrollListener.SCROLL_STATE_FLING, state)
    }

    @Test
    fun noDataViewsKeepTheirXmlAttributes() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingLeft, "7px").build()
        // A px value is not scaled by density, so the padding read back is exactly 7 for each of
        // the three layouts.
        assertEquals(7, SimpleNoDataLayout(ctx, attrs).paddingLeft)
        assertEquals(7, TwoLableNoDataLayout(ctx, attrs).paddingLeft)
        assertEquals(7, TwoLableButtonNoDataLayout(ctx, attrs).paddingLeft)
    }
}

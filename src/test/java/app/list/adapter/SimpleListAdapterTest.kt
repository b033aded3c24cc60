/*
 * Checks that SimpleListAdapter counts one header, two items and one footer as 4 positions. The
 * header and footer views come back at positions 0 and 3, and position 2 binds item b.
 */
package app.list.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SimpleListAdapterTest {

    @Test
    fun rowsAfterTheHeadersBindTheItemAtPositionLessTheHeaderCount() {
        val ctx = RuntimeEnvironment.getApplication()
        val adapter = SimpleListAdapter<String>(ctx).setItemLayoutId(android.R.layout.simple_list_item_1)
            .setItemBinder { h, s -> h.setText(android.R.id.text1, s) }
        val header = View(ctx)
        val footer = View(ctx)
        adapter.addHeader(header).addFooter(footer)
        adapter.setData(mutableListOf("a", "b"))
        val parent = FrameLayout(ctx)
        assertEquals(4, adapter.itemCount)

        // Creates a holder for the position's view type and binds it, as a RecyclerView would.
        // Position 2 less one header is data index 1, item b.
        fun rowAt(position: Int) = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }
        assertSame(header, rowAt(0).itemView)
        assertEquals("b", rowAt(2).itemView.findViewById<TextView>(android.R.id.text1).text.toString())
        assertSame(footer, rowAt(3).itemView)
    }
}

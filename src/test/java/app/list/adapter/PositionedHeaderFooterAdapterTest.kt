/*
 * Checks how PositionedHeaderFooterAdapter lays out header views, data rows and footer views, and
 * which positions reach the item binder. With two headers, three items and one footer the count is
 * 6. Positions 0 and 1 are the headers, 2 to 4 the items and 5 the footer. The header and footer
 * view types hand back the very views that were added.
 */
package app.list.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.list.holder.RecyclerViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PositionedHeaderFooterAdapterTest {

    @Test
    fun headersComeFirstFootersLastAndItemsBindWithTheirDataIndex() {
        val ctx = RuntimeEnvironment.getApplication()
        val header1 = View(ctx)
        val header2 = View(ctx)
        val footer = View(ctx)
        val bound = mutableListOf<String>()
        val adapter = PositionedHeaderFooterAdapter<String>(ctx, mutableListOf("a", "b", "c"), android.R.layout.simple_list_item_1)
            .setItemBinder { holder, item, index ->
                holder.setText(android.R.id.text1, item)
                // Records item and index together, so the test sees both which bindings ran and
                // the data index each one got.
                bound += "$item$index"
            }
        adapter.addHeader(header1).addHeader(header2).addFooter(footer)
        val parent = FrameLayout(ctx)

        assertEquals(6, adapter.itemCount)
        assertSame(header2, adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).itemView)
        assertSame(footer, adapter.onCreateViewHolder(parent, adapter.getItemViewType(5)).itemView)
        assertEquals(PositionedHeaderFooterAdapter.ITEM_TYPE, adapter.getItemViewType(2))

        val row: RecyclerViewHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3))
        // Position 3 gives item b at data index 1 once the two headers are subtracted. Binding
        // header position 0 or footer position 5 must not call the binder, so only b1 is recorded.
        adapter.onBindViewHolder(row, 3)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 5)
        assertEquals(listOf("b1"), bound)
        assertEquals("b", row.getView<TextView>(android.R.id.text1).text.toString())
    }
}

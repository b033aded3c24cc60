/*
 * Checks PositionedListAdapter as a ListView adapter. getView binds each row through the item
 * binder with its position and reuses a convertView passed back in, and addData grows the count. A
 * second case lays out a real 500 by 500 ListView so hideItem can reach row 0 on screen. It then
 * reuses the hidden row for another position and expects it to be visible again.
 */
package app.list.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PositionedListAdapterTest {

    @Test
    fun eachRowBindsTheItemAtItsPositionAndARecycledRowKeepsItsHolder() {
        val ctx = RuntimeEnvironment.getApplication()
        val adapter = PositionedListAdapter<String>(ctx, mutableListOf("x", "y"), android.R.layout.simple_list_item_1)
            .setItemBinder { holder, item, position -> holder.setText(android.R.id.text1, "$position:$item") }
        val parent = FrameLayout(ctx)

        val first = adapter.getView(0, null, parent)
        assertEquals("0:x", first.findViewById<TextView>(android.R.id.text1).text.toString())
        // Passing the first row in as convertView must return that same view, now bound to
        // position 1.
        val reused = adapter.getView(1, first, parent)
        assertSame(first, reused)
        assertEquals("1:y", reused.findViewById<TextView>(android.R.id.text1).text.toString())

        adapter.addData(listOf("z"))
        assertEquals(3, adapter.count)
        assertEquals("z", adapter.getItem(2))
        assertEquals(View.VISIBLE, reused.visibility)
    }

    @Test
    fun aHiddenRowRecycledForAnotherPositionShowsAgain() {
        val ctx = RuntimeEnvironment.getApplication()
        val adapter = PositionedListAdapter<String>(ctx, mutableListOf("x", "y"), android.R.layout.simple_list_item_1)
            .setItemBinder { holder, item, _ -> holder.setText(android.R.id.text1, item) }
        val size = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
        // Measuring and laying out the ListView makes it create its child rows, which hideItem and
        // getChildAt(0) need.
        val list = ListView(ctx).apply { this.adapter = adapter; measure(size, size); layout(0, 0, 500, 500) }
        adapter.hideItem(list, 0)
        val hidden = list.getChildAt(0)
        assertEquals(View.GONE, hidden.visibility)
        // Rebinding the hidden row for position 1 must set it back to VISIBLE, or a recycled row
        // would stay gone.
        assertEquals(View.VISIBLE, adapter.getView(1, hidden, list).visibility)
    }
}

/*
 * Checks that BaseFragment runs initView again when its view is rebuilt. The page is added, then
 * replaced on the back stack, which destroys its view but keeps the fragment, then popped back,
 * which creates a new view. The new view must show the text initView sets.
 */
package app.base.ui

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    class Page : BaseFragment() {
        /**
         * This layout's root is a single TextView, which initView casts to.
         */
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun initView(savedInstanceState: Bundle?) {
            (requireView() as TextView).text = "ready"
        }
    }

    @Test
    fun aViewRebuiltOnReturnFromTheBackStackIsInitialisedAgain() {
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val page = Page()
        fm.beginTransaction().add(android.R.id.content, page).commitNow()
        fm.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        fm.executePendingTransactions()
        fm.popBackStackImmediate()
        // The text check shows initView ran on the rebuilt view, not only on the first one.
        assertEquals("ready", (page.requireView() as TextView).text.toString())
    }
}

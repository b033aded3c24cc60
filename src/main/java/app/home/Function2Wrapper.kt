/*
 * Adapts a two-argument lambda to ViewBinder, passing each holder and item through unchanged.
 */
package app.home

import app.ui.list.base.ViewBinder
import com.peldevia.adapterlibrary.interfaces.Holder

class Function2Wrapper(private val callback: (Holder, Any?) -> Unit) : ViewBinder<Any?> {
    override fun bind(vh: Holder, item: Any?) {
        callback(vh, item)
    }
}

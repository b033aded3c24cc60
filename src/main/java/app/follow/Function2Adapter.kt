package app.follow

import app.ui.list.base.ViewBinder
import com.peldevia.adapterlibrary.interfaces.Holder

class Function2Adapter(private val callback: (Holder, Any?) -> Unit) : ViewBinder<Any?> {
    /**
     * Passes the holder and model straight to the lambda so callers can use a lambda for ViewBinder.
     */
    override fun bind(holder: Holder, model: Any?) {
        callback(holder, model)
    }
}

package app.action

import app.ui.list.base.ViewBinder
import com.peldevia.adapterlibrary.interfaces.Holder

/**
 * Adapts a Kotlin lambda to ViewBinder so callers can pass a plain function.
 */
class ActionWrapper(val action: (Holder, Any?) -> Unit) : ViewBinder<Any?> {
    override fun bind(target: Holder, value: Any?) {
        action(target, value)
    }
}

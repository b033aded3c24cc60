/*
 * Adapts a three-argument lambda to PositionBinder, passing the holder, model and position through
 * unchanged.
 */
package app.home

import app.ui.list.base.PositionBinder
import com.peldevia.adapterlibrary.interfaces.Holder

class Function3Adapter(
    private val action: (Holder, Any?, Int) -> Unit
) : PositionBinder<Any?> {
    override fun bind(holder: Holder, model: Any?, position: Int) {
        action(holder, model, position)
    }
}

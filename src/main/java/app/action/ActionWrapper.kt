package app.action

import f.u.a.b.b_2
import f.u.a.b.c_2

/**
 * Adapts a Kotlin lambda to b_2 so callers can pass a plain function.
 */
class ActionWrapper(val action: (c_2, Any?) -> Unit) : b_2 {
    override fun a(target: c_2, value: Any?) {
        action(target, value)
    }
}

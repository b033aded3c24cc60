package app.home

import f.u.a.b.c_2
import f.u.a.b.d_2

class Function3Adapter(
    private val action: (c_2, Any?, Int) -> Unit
) : d_2 {
    /**
     * Passes the holder, model and position unchanged to the lambda.
     */
    override fun a(holder: c_2, model: Any?, position: Int) {
        action(holder, model, position)
    }
}

package app.follow

import f.u.a.b.b_2
import f.u.a.b.c_2

class Function2Adapter(private val callback: (c_2, Any?) -> Unit) : b_2 {
    /**
     * Passes the holder and model straight to the lambda so callers can use a lambda for b_2.
     */
    override fun a(holder: c_2, model: Any?) {
        callback(holder, model)
    }
}

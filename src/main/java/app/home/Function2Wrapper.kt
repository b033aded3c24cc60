package app.home

import f.u.a.b.b_2
import f.u.a.b.c_2

class Function2Wrapper(private val callback: (c_2, Any?) -> Unit) : b_2 {
    /**
     * Passes the holder and item unchanged to the lambda.
     */
    override fun a(vh: c_2, item: Any?) {
        callback(vh, item)
    }
}

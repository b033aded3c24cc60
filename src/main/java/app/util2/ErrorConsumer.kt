/*
 * An Rx error consumer that runs an optional callback and discards the throwable.
 */
package app.util2

import io.reactivex.functions.Consumer

class ErrorConsumer(private val error: (() -> Unit)?) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        error?.invoke()
    }
}

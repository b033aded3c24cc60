/*
 * Single-method callback; implementers run their retry inside onRetry.
 */
package app.im.widget.listener

interface RetryCallback {
    fun onRetry()
}

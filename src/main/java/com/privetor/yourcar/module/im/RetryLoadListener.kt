/*
 * Retries history loading by starting another fetch of older messages.
 */
package com.privetor.yourcar.module.im

import app.im.widget.listener.RetryCallback

class RetryLoadListener(private val action: LoadMoreAction) : RetryCallback {
    override fun onRetry() {
        action.loadMore()
    }
}

/*
 * Reports any Throwable handed to this RxJava consumer by printing its stack trace.
 */
package com.privetor.yourcar.module.im

import io.reactivex.functions.Consumer

object ErrorPrintConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}

package com.privetor.yourcar.module

import io.reactivex.functions.Consumer

object ConfigErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}

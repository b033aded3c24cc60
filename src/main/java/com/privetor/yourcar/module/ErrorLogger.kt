package com.privetor.yourcar.module

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}

package com.privetor.yourcar.module.im

import g.b.x0.g_2

object ErrorPrintConsumer : g_2<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}

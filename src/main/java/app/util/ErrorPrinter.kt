/*
 * Singleton RxJava error consumer that only prints each Throwable's stack trace.
 */
package app.util

import io.reactivex.functions.Consumer

// 功能: 预定义错误打印消费者
object ErrorPrinter : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}

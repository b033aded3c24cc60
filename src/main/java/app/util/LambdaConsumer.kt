/*
 * Adapts a Kotlin function to RxJava's Consumer by forwarding each accepted value to it.
 */
package app.util

import io.reactivex.functions.Consumer

// 功能: 使用lambda表达式转换
class LambdaConsumer<T>(private val function: (t: T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}

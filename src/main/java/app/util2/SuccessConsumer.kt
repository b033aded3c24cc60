/*
 * An Rx consumer that passes each emitted ApiResult to the success callback.
 */
package app.util2

import io.reactivex.functions.Consumer

class SuccessConsumer(private val success: (ApiResult) -> Unit) : Consumer<ApiResult> {
    override fun accept(t: ApiResult) {
        success(t)
    }
}

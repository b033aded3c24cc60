/*
 * Wraps each raw response string in an ApiResult for RxJava mapping.
 */
package app.follow

import app.util2.ApiResult
import io.reactivex.functions.Function

object ApiResultMapper : Function<String, ApiResult> {
    override fun apply(it: String): ApiResult {
        return ApiResult(it)
    }
}

/*
 * Converts each raw response string into an ApiResult for Rx map.
 */
package app.im.event

import app.util2.ApiResult
import io.reactivex.functions.Function

object ResultMapper : Function<String, ApiResult> {
    override fun apply(it: String): ApiResult {
        return ApiResult(it)
    }

}

/*
 * An Rx mapping function that wraps each raw response string in an ApiResult.
 */
package app.util2

import io.reactivex.functions.Function

object GarageMapper : Function<String, ApiResult> {
    override fun apply(t: String): ApiResult {
        return ApiResult(t)
    }
}

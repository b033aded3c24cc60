package app.follow

import app.util2.ApiResult
import g.b.x0.o_2

object IdToWrapperMapper : o_2<String, ApiResult> {
    /**
     * Wraps each raw string in an ApiResult with no other change.
     */
    override fun apply(it: String): ApiResult {
        return ApiResult(it)
    }
}

/*
 * RxJava mapping step that wraps each raw string in an ApiResult.
 */
package com.privetor.yourcar.module.im

import app.util2.ApiResult
import io.reactivex.functions.Function

object StringToModelMapper : Function<String, ApiResult> {
    override fun apply(it: String): ApiResult {
        return ApiResult(it)
    }
}

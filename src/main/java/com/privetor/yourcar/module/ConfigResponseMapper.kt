package com.privetor.yourcar.module

import app.util2.ApiResult
import io.reactivex.functions.Function

object ConfigResponseMapper : Function<String, ApiResult> {
    @Throws(Exception::class)
    override fun apply(t: String): ApiResult {
        return ApiResult(t)
    }
}

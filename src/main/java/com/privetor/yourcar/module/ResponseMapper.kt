package com.privetor.yourcar.module

import app.util2.ApiResult
import io.reactivex.functions.Function

object ResponseMapper : Function<String, ApiResult> {
    override fun apply(t: String): ApiResult {
        return ApiResult(t)
    }
}

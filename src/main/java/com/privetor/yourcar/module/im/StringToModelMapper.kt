package com.privetor.yourcar.module.im

import app.util2.ApiResult
import g.b.x0.o_2

object StringToModelMapper : o_2<String, ApiResult> {
    override fun apply(it: String): ApiResult {
        return ApiResult(it)
    }
}

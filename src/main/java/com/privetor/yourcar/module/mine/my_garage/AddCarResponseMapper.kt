/*
 * Turns the add-car request's raw response string into an ApiResult inside an Rx map step.
 */
package com.privetor.yourcar.module.mine.my_garage

import app.util2.ApiResult
import io.reactivex.functions.Function

object AddCarResponseMapper : Function<String, ApiResult> {
    override fun apply(it: String): ApiResult {
        return ApiResult(it)
    }
}

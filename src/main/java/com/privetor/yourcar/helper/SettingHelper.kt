/*
 * Sends a GET to the setting endpoint with the given type, wraps the response in ApiResult for the
 * callback, and only prints the stack trace when the request fails.
 */
package com.privetor.yourcar.helper

import app.util.applySchedulers
import app.util2.ApiResult
import com.privetor.http.HttpUtil

/**
 * 服务端开关设置
 */
object SettingHelper {
    /**
     * 请求 type 对应的设置 (data 为 {"show": bool}); 网络失败时不回调
     */
    fun getSetting(type: String, callback: (ApiResult) -> Unit) {
        HttpUtil.Builder("api/app/v1/setting")
                .param("type", type)
                .obGet()
                .applySchedulers()
                .map { ApiResult(it) }
                .subscribe({ callback(it) }, { it.printStackTrace() })
    }
}

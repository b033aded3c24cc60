/*
 * Sends a GET to the dialog endpoint with the type parameter, wraps the response in ApiResult and
 * passes it to the callback; errors are only printed.
 */
package com.privetor.yourcar.helper

import app.util.applySchedulers
import app.util2.ApiResult
import com.privetor.http.HttpUtil

/**
 * 运营弹窗配置
 */
object DialogHelper {
    /**
     * 请求 type 对应的弹窗配置; 网络失败时不回调
     */
    fun loadDialogInfo(type: String, callback: (ApiResult) -> Unit) {
        HttpUtil.Builder("api/app/v1/dialog-info")
                .param("type", type)
                .obGet()
                .applySchedulers()
                .map { ApiResult(it) }
                .subscribe({ callback(it) }, { it.printStackTrace() })
    }
}

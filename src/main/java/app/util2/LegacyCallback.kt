/*
 * Declares callbacks for a string success, an IOException failure and float progress.
 */
package app.util2

import java.io.IOException

/**
 * 历史遗留回调，不应使用
 */
@Deprecated(message = "替换为七牛组件回调")
interface LegacyCallback {
    fun onSuccess(response: String)
    fun onFailure(e: IOException)
    fun onProgress(progress: Float)
}

package app.upload

import java.io.IOException

/**
 * 上传回调：onSuccess 收到 {"domain","pic"}，文件地址为 domain + pic
 */
abstract class UploadCallback {
    abstract fun onSuccess(json: String)
    abstract fun onError(e: IOException)
    open fun onProgress(progress: Float) {}
}

package app.util

import android.content.Context
import app.auth.TokenManager
import org.json.JSONObject

// 功能: 运营商 SDK 返回结果的解析
object ResultParser {
    /**
     * 错误类型: SDK 结果中的描述, 没有时为结果原文
     */
    @JvmStatic
    fun parseErrorType(json: JSONObject): String = json.optString("resultDesc", json.toString())

    /**
     * 电信预取号后的登录: 由预取号的 accessCode 与 gwAuth 生成 token 并回调
     */
    @JvmStatic
    fun login(context: Context, accessCode: String, number: String, gwAuth: String, appId: String, appKey: String,
              isFinish: Boolean, callUptime: Long, startUptime: Long, startTimeMillis: Long) {
        TokenManager.getInstance().requestToken(accessCode, gwAuth, isFinish, startUptime, startTimeMillis)
    }
}

package app.util

import android.content.Context
import org.json.JSONObject

// 功能: 运营商 SDK 返回结果的解析
object ResultParser {
    /**
     * 错误类型: SDK 结果中的描述, 没有时为结果原文
     */
    @JvmStatic
    fun parseErrorType(json: JSONObject): String = json.optString("resultDesc", json.toString())

    /**
     * 电信预取号后的登录: 走运营商 SDK, 这里没有运营商通道, 只记录日志
     */
    @JvmStatic
    fun login(context: Context, accessCode: String, number: String, gwAuth: String, appId: String, appKey: String,
              isFinish: Boolean, callUptime: Long, startUptime: Long, startTimeMillis: Long) {
        Logger.log("ResultParser", "CTCC login unavailable, appId=$appId")
    }
}

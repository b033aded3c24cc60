package app.util

import android.util.Log

// 功能: 运营商登录日志
object Logger {
    @JvmStatic
    fun info(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    @JvmStatic
    fun log(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }
}

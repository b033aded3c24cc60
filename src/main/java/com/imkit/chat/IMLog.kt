package com.imkit.chat

import android.util.Log

/** 聊天模块的日志 */
class IMLog {
    fun d(msg: String) {
        Log.d("IM", msg)
    }

    fun e(msg: String) {
        Log.e("IM", msg)
    }
}

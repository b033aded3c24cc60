package app.util

// 功能: 数字解析, 非法输入返回 0
object NumberUtil {
    @JvmStatic
    fun parseInt(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0
}

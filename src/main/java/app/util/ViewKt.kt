package app.util

import android.view.View

// 功能: View 显示/隐藏与防重复点击的拓展方法
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

infix fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * 点击间隔小于 delay 毫秒的重复点击被忽略
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.clickWithTrigger(delay: Long = 600, action: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        val last = getTag(R_ID_LAST_CLICK) as? Long ?: 0L
        if (now - last >= delay) {
            setTag(R_ID_LAST_CLICK, now)
            action(it as T)
        }
    }
}

private val R_ID_LAST_CLICK = com.privetor.yourcar.R.id.click_time_key

package com.branerio.imui.model

/**
 * 长按消息弹出的菜单项；onlySelf 为 true 的只对自己发的消息显示。
 */
class MenuAction(val label: String, private val self: Boolean, val action: (source: Any) -> Unit) {
    /**
     * Callers read self only through this method.
     */
    fun onlySelf(): Boolean = self
}

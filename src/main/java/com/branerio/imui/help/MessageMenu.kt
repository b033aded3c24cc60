/*
 * Shows a popup menu for a message; each menu item's id is its index in actions, so a click looks
 * the action up again and runs it with the message source. An empty list shows nothing.
 * builtinList is a shared, mutable registry that callers fill.
 */
package com.branerio.imui.help

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.branerio.imui.model.MenuAction

/**
 * 长按消息的菜单；菜单项由应用注册到 builtinList。
 */
object MessageMenu {
    val builtinList = mutableListOf<MenuAction>()

    fun show(context: Context, source: Any, actions: MutableList<MenuAction>, root: View, anchor: View) {
        if (actions.isEmpty()) return
        val menu = PopupMenu(context, anchor)
        actions.forEachIndexed { i, a -> menu.menu.add(0, i, i, a.label) }
        menu.setOnMenuItemClickListener {
            actions[it.itemId].action(source)
            true
        }
        menu.show()
    }
}

/*
 * Contract for a chat row: bind a message to it, and return its view.
 */
package com.branerio.imui.ui

import android.view.View
import com.branerio.imui.interfaces.IimMsg

/** 聊天列表的一行 */
interface ImView {
    fun decorator(item: IimMsg)
    fun get(): View
}

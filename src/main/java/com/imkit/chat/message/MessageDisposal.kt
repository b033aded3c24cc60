/*
 * Picks a row type per message: IMAGE for a non-empty thumbnail, otherwise TEXT. Subclasses may
 * override viewType.
 */
package com.imkit.chat.message

import com.branerio.imui.interfaces.IimMsg

/** 决定每条消息用哪种行：图片行（IMAGE）或文字行（TEXT） */
open class MessageDisposal {
    open fun viewType(msg: IimMsg): Int = if (msg.img().thumb.isNotEmpty()) IMAGE else TEXT

    companion object {
        const val TEXT = 0
        const val IMAGE = 1
    }
}
